/*
 * Hands the capture activity and an SMS parsed result to ResultHandler's two-argument constructor,
 * adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a SMS result.
 */
public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
