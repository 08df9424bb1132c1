/*
 * Hands the capture activity and a calendar parsed result to ResultHandler's two-argument
 * constructor, adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a Calendar result.
 */
public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
