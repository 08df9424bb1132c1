/*
 * Maps a decoded barcode to the ResultHandler subclass that acts on it. makeResultHandler asks
 * ZXing's ResultParser to classify the raw Result into a ParsedResult, then switches on its type.
 * The product and ISBN handlers, and the text fallback, also receive the raw Result. Every type
 * without its own case gets a TextResultHandler, so the method always returns a handler.
 */
package com.ixrator.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.ixrator.client.android.CaptureActivity;

/**
 * Factory class that can produce the appropriate subclass of {@link ResultHandler} given a
 * {@link Result}.
 */
public final class ResultHandlerFactory {

  /**
   * Private constructor, because only the static factory method is meant to be used.
   */
  private ResultHandlerFactory() {}

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    ResultHandler resultHandler;
    switch (result.getType()) {
      case ADDRESSBOOK:
        resultHandler =  new AddressBookResultHandler(activity, result);
        break;
      case EMAIL_ADDRESS:
       resultHandler =  new EmailAddressResultHandler(activity, result);
        break;
      case PRODUCT:
        resultHandler =  new ProductResultHandler(activity, result, rawResult);
        break;
      case URI:
       resultHandler =  new URIResultHandler(activity, result);
        break;
      case GEO:
       resultHandler =  new GeoResultHandler(activity, result);
        break;
      case TEL:
       resultHandler =  new TelResultHandler(activity, result);
        break;
      case SMS:
        resultHandler =  new SMSResultHandler(activity, result);
        break;
      case CALENDAR:
        resultHandler =  new CalendarResultHandler(activity, result);
        break;
      case WIFI:
        resultHandler =  new WifiResultHandler(activity, result);
        break;
      case ISBN:
        resultHandler =  new ISBNResultHandler(activity, result, rawResult);
        break;
      // Reached for TEXT and for every other ParsedResultType that has no case above.
      default:
        resultHandler =  new TextResultHandler(activity, result, rawResult);
    }
    return resultHandler;
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }
  
}
