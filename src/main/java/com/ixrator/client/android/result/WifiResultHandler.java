/*
 * Hands the capture activity and a Wi-Fi parsed result to ResultHandler's two-argument
 * constructor, adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a Wifi result.
 */
public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
