/*
 * Hands the capture activity and an e-mail parsed result to ResultHandler's two-argument
 * constructor, adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a EmailAddress result.
 */
public final class EmailAddressResultHandler extends ResultHandler {

  public EmailAddressResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
