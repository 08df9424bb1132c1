// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x, not served here): the token of the
// signed-in local account, if any.
package com.facebook;

public final class AccessToken {
	static AccessToken current;

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
