/*
 * Shows the terms-and-conditions screen without a title bar. A web view loads a bundled HTML page,
 * a Facebook login button is given its read permissions, and a cancel button closes the screen.
 */
package com.ixrator.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.ValueHolder;

import java.util.Arrays;

public class AgreeTermsAndConditions extends Activity {

	ValueHolder vh = ValueHolder.getSingletonObject();
 
	 
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, because Android rejects window features requested after
	    // content has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.agree_conditions);
	    
	    TouchyWebView web = (TouchyWebView) findViewById(R.id.description_web);
	    
	    web.loadUrl("file:///android_asset/agree.html");
	    
	     LoginButton loginButton = (LoginButton) findViewById(R.id.authButton);
	      loginButton.setReadPermissions(Arrays.asList("basic_info"));
	  	   
	   
	    
	      Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
	      btn_cancel.setText(AndroidApp.txt_cancel);
	      btn_cancel .setOnClickListener(new View.OnClickListener() {
	    	  
				@Override
				public void onClick(View v) {
					// Finishing returns the user to whichever screen launched this one.
					AgreeTermsAndConditions.this.finish();
				}
		  });
	  
	}
	
	
	
}
