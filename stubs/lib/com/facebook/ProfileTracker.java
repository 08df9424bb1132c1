// Stand-in for com.facebook.ProfileTracker (Facebook Android SDK 4.x, not served here): tracks from
// construction on; told of each change of Profile.getCurrentProfile().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
