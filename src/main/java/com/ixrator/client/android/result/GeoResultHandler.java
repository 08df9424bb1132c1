/*
 * Hands the capture activity and a geo parsed result to ResultHandler's two-argument constructor,
 * adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a Geo result.
 */
public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
