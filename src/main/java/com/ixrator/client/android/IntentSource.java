/*
 * Names the kinds of caller that can launch the scan screen.
 */
package com.ixrator.client.android;

enum IntentSource {
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
