package com.ixrator.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Base of the handlers ResultHandlerFactory makes, one per kind of parsed barcode content.
 */
public abstract class ResultHandler {

  private final CaptureActivity activity;
  private final ParsedResult result;
  private final Result rawResult;

  ResultHandler(CaptureActivity activity, ParsedResult result) {
    this(activity, result, null);
  }

  ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
  }

}
