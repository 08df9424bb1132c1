// Stand-in for com.facebook.login.widget.LoginButton (Facebook Android SDK 4.x, not served here): a
// Button that, when clicked, signs the local account in through LoginManager with its read permissions.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FacebookSdk.sdkInitialize(context);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logInWithReadPermissions(readPermissions);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}
}
