/*
 * Shows a swipeable pager of full-size images, one page per map in the static listImage, each
 * loaded from its "Gallery_Orginal_Path" URL, and opens on page indexImage. Both statics are read,
 * not copied, so the caller must set them before starting this activity and keep listImage
 * unchanged while it shows.
 */
package com.ixrator.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-size photos of listImage ("Gallery_Orginal_Path"), one per page, opened at indexImage.
 */
public class ImagePageView extends Activity {

	public static ArrayList<HashMap<String, String>> listImage;
	public static int indexImage;

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_page);

		imageLoader = new ImageLoader(getApplicationContext());

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(indexImage);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listImage.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String url = listImage.get(position).get("Gallery_Orginal_Path");
			ImageView imageView = new ImageView(ImagePageView.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Tagging the view with its own URL satisfies ImageLoader's tag check, so the
			// downloaded bitmap is accepted for this page.
			imageView.setTag(url);
			imageLoader.DisplayImage(url, ImagePageView.this, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view on destroy keeps only the pages ViewPager retains in the
			// container.
			container.removeView((View) object);
		}
	}
}
