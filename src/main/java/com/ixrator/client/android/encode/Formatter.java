/*
 * Single-method contract that turns a contents string into its formatted form.
 */
package com.ixrator.client.android.encode;

interface Formatter {

  String format(String contents);

}
