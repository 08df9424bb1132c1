/*
 * Hands the capture activity and a URI parsed result to ResultHandler's two-argument constructor,
 * adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a URI result.
 */
public final class URIResultHandler extends ResultHandler {

  public URIResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
