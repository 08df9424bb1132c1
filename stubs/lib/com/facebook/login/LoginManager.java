// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x, not served here): signs the
// one local account (see FacebookSdk) in and out. Sign-in, as after the real login dialog: sets the
// current AccessToken, calls the registered callback's onSuccess, then sets the current Profile
// (which ProfileTrackers then hear of on the main looper).
package com.facebook.login;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;

	private Context application;
	private FacebookCallback<LoginResult> callback;

	/** One per application: a new application starts with no callback registered. */
	public static synchronized LoginManager getInstance() {
		Context app = FacebookSdk.getApplicationContext();
		if (instance == null || instance.application != app) {
			instance = new LoginManager();
			instance.application = app;
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Collection<String> permissions) {
		AccessToken token = new AccessToken();
		AccessToken.setCurrentAccessToken(token);
		if (callback != null) {
			callback.onSuccess(new LoginResult(token));
		}
		Profile.setCurrentProfile(new Profile(FacebookSdk.getLocalAccount("id"),
				FacebookSdk.getLocalAccount("name")));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
