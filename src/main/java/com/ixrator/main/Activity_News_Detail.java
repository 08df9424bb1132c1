/*
 * Fills a title-less screen from the launching intent's extras. "Title" and "Detail" go straight
 * into text views, and "Picture" is given as an image URL to a new ImageLoader, which shows it
 * later.
 */
package com.ixrator.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One news item: the "Title", "Picture" (URL) and "Detail" extras.
 */
public class Activity_News_Detail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);

		// getExtras returns null when the intent carries no extras, so every screen that opens
		// this one must supply them.
		Bundle bundle = getIntent().getExtras();

		TextView txt_news_title = (TextView) findViewById(R.id.txt_news_title);
		ImageView img_news_picture = (ImageView) findViewById(R.id.img_news_picture);
		TextView txt_news_detail = (TextView) findViewById(R.id.txt_news_detail);

		txt_news_title.setText(bundle.getString("Title"));
		txt_news_detail.setText(bundle.getString("Detail"));
		new ImageLoader(getApplicationContext()).DisplayImage(bundle.getString("Picture"), this, img_news_picture);
	}
}
