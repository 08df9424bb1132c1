// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not
// served here): the marker image, as a bitmap, a drawable resource id, or a default-marker hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;
	final float hue;

	BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.hue = hue;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}

	public float getHue() {
		return hue;
	}
}
