/*
 * Puts an image from a URL into an ImageView. A bitmap already in the static cache is shown at
 * once. Otherwise a stub is shown, and one of five pool threads downloads and decodes the image,
 * caches it, and posts it back on the activity's UI thread. The cache and the pool are static, so
 * all instances, ImageLoaderAds included, share downloads and results.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a URL in an ImageView: the cached bitmap or a stub at once, and the
 * downloaded bitmap later, on the UI thread, if the view's tag is still that URL (or unset).
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// With no stub given, a blank 1x1 bitmap holds the place until the download arrives.
		DisplayImage(url, activity, imageView, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, int stubResId) {
		DisplayImage(url, activity, imageView, BitmapFactory.decodeResource(context.getResources(), stubResId));
	}

	private void DisplayImage(final String url, final Activity activity, final ImageView imageView, Bitmap stub) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cached));
			return;
		}
		imageView.setImageDrawable(new BitmapDrawable(context.getResources(), stub));
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the stub showing and caches nothing, so a later call
				// for the same URL tries again.
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Object tag = imageView.getTag();
						// A view reused for another URL carries that URL as its tag, so an older
						// download arriving late is not shown in it.
						if (tag == null || tag.equals(url))
							imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each give up after 30 seconds; a timeout lands in the catch below
			// and yields null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
