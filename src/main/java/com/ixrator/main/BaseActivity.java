/*
 * Base class for activities that swap fragments inside a single container view. Every subclass
 * shares the ValueHolder singleton and gets its own SOAP client. Creating any subclass resets the
 * static coupon flags. setCurrentFragment clears the fragment back stack before showing the new
 * fragment.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

public abstract class BaseActivity extends Activity {
	
	public ValueHolder vh = ValueHolder.getSingletonObject();
	public Soap_Webservice sp  = new Soap_Webservice();
	
	
	/**
	 * These are static, so one value is shared across all activities, and onCreate below resets
	 * both to false.
	 */
	public static boolean refreshCoupon,expireCoupon;
	public static boolean initLoadCatagory;
	
	protected Fragment currentFragment;
	
	private FragmentTransaction buildTransaction() {
	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    return fragmentTransaction;
	}

	protected void setCurrentFragment(Fragment fragment) {
	    currentFragment = fragment;
	    // Passing null with POP_BACK_STACK_INCLUSIVE empties the whole back stack. The replace is
	    // not added back to it, so Back leaves the activity instead of restoring an earlier
	    // fragment.
	    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    FragmentTransaction fragmentTransaction = buildTransaction();
	    fragmentTransaction.replace(R.id.container, fragment, null);
	    fragmentTransaction.commit();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Subclasses must call super.onCreate before their own setContentView, or this feature
	    // request comes too late.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    refreshCoupon = false;
	    expireCoupon = false;
	    
	}	
	@Override
	  protected void onResume() {
	    super.onResume();
	    Log.e("onResume :", "BaseActivity");
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    
	    Log.e("onPause :", "BaseActivity"); 
	  
	  }
}
