/*
 * Hands the capture activity and an address book parsed result to ResultHandler's two-argument
 * constructor, adding nothing else.
 */
package com.ixrator.client.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.ixrator.client.android.CaptureActivity;

/**
 * Handler for a AddressBook result.
 */
public final class AddressBookResultHandler extends ResultHandler {

  public AddressBookResultHandler(CaptureActivity activity, ParsedResult result) {
    super(activity, result);
  }

}
