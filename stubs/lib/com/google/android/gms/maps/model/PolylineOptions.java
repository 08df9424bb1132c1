// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play services maps, not served
// here): keeps the points; width and colour are not drawn, so not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	List<LatLng> getPoints() {
		return points;
	}
}
