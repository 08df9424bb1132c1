// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x, not served here). The stand-in
// sign-in and share deliver their results directly, so no activity result is ever pending here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
