// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x, not served here): holds the
// application context and the one local account that sign-in and the Graph me-request use.
// The account comes from the JVM system properties facebook.id, facebook.name, facebook.email,
// facebook.gender and facebook.birthday (Graph format MM/DD/YYYY), with plain defaults.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	private FacebookSdk() {
	}

	/** A new application (process) starts signed out, like the real SDK with no saved token. */
	public static synchronized void sdkInitialize(Context context) {
		Context app = context.getApplicationContext();
		if (app != applicationContext) {
			applicationContext = app;
			AccessToken.current = null;
			Profile.current = null;
			ProfileTracker.trackers.clear();
		}
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}

	/** A field of the local account: id, name, email, gender or birthday. */
	public static String getLocalAccount(String field) {
		String def;
		switch (field) {
		case "id": def = "100000000000001"; break;
		case "name": def = "Local Tester"; break;
		case "email": def = "local.tester@mail.example"; break;
		case "gender": def = "male"; break;
		case "birthday": def = "01/15/1990"; break;
		default: throw new IllegalArgumentException(field);
		}
		return System.getProperty("facebook." + field, def);
	}
}
