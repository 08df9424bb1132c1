// Stand-in for com.facebook.Profile (Facebook Android SDK 4.x, not served here): the signed-in user's
// profile; changes are announced to ProfileTrackers on the main looper, like the SDK's broadcast.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class Profile {
	static Profile current;

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(final Profile profile) {
		final Profile old = current;
		current = profile;
		if (old == profile || (old != null && profile != null && old.id.equals(profile.id)
				&& old.name.equals(profile.name))) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		for (final ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.trackers)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					tracker.onCurrentProfileChanged(old, profile);
				}
			});
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
