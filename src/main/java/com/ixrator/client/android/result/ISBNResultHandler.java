package com.ixrator.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a ISBN result; it is also given the raw result.
 */
public final class ISBNResultHandler extends ResultHandler {

  public ISBNResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

}
