// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps, not served here):
// there are no on-screen controls, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
