package com.ixrator.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Base of the handlers ResultHandlerFactory makes, one per kind of parsed barcode content.
 */
public abstract class ResultHandler {

  ResultHandler(CaptureActivity activity, ParsedResult result) {
  }

  ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
  }

}
