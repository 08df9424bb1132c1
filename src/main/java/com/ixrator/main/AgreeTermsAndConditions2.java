/*
 * Empty fragment-capable activity that adds no behavior of its own.
 */
package com.ixrator.main;

import android.support.v4.app.FragmentActivity;

public class AgreeTermsAndConditions2 extends FragmentActivity {

}
