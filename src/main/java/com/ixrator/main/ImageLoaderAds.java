package com.ixrator.main;

import android.content.Context;

/**
 * The image loader used for the ad banners; it loads the same way as ImageLoader.
 */
public class ImageLoaderAds extends ImageLoader {

	public ImageLoaderAds(Context context) {
		super(context);
	}
}
