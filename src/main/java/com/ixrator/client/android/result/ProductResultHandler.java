package com.ixrator.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a Product result; it is also given the raw result.
 */
public final class ProductResultHandler extends ResultHandler {

  public ProductResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

}
