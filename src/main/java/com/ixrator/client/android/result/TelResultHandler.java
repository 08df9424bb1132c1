/*
 * Hands the capture activity and a phone parsed result to ResultHandler's two-argument
 * constructor, adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a Tel result.
 */
public final class TelResultHandler extends ResultHandler {

  public TelResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
