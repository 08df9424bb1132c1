/*
 * Shows one shop's header (logo, name and like count) with share, comment and Facebook actions. It
 * hosts ShopBranchList_Fragment and tells it to load branches for the Shop_ID passed in the
 * launching intent. The logo comes from the static bmLogoShop, which must be set before onResume
 * runs. While the page scrolls, the black tab bar rests at the logo's bottom edge, then sticks to
 * the top once the scroll passes that point and turns opaque there.
 */
package com.ixrator.ui.branch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.ValueHolder;
import com.ixrator.main.Activity_Add_Comment;
import com.ixrator.main.Activity_Share;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ExampleScrollView;

public class ShopBranchList_Activity extends FragmentActivity {
	ImageView img_Logo;
	ValueHolder vh;
	TextView lbl_branch_title;
	FrameLayout tabbar_black;
	ExampleScrollView scrollView1;
	/**
	 * Read in onResume, which calls getWidth on it, so it must be non-null before this activity
	 * resumes; being static, it is shared by every instance.
	 */
	public static Bitmap bmLogoShop;

	String Shop_ID = "";
	String Shop_Name = "";
	String Shop_Rate = "0";
	String ShopFacebook = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_shop_branch);

		vh = ValueHolder.getSingletonObject();

		// The launching intent must carry extras; Shop_ID, Shop_Name, Shop_Rate and ShopFacebook
		// are all read from them.
		Bundle bundle = getIntent().getExtras();
		Shop_ID = bundle.getString("Shop_ID");
		Shop_Name = bundle.getString("Shop_Name");
		Shop_Rate = bundle.getString("Shop_Rate");
		ShopFacebook = bundle.getString("ShopFacebook");

		Log.i("Shop_ID", Shop_ID);

		scrollView1  = (ExampleScrollView)findViewById(R.id.scrollView1);

		img_Logo = (ImageView)findViewById(R.id.img_Logo);

		tabbar_black = (FrameLayout)findViewById(R.id.tabbar_black);
		lbl_branch_title = (TextView)findViewById(R.id.lbl_branch_title);
		TextView txt_shopName = (TextView)findViewById(R.id.txt_shopName);
		TextView txt_rate = (TextView)findViewById(R.id.txt_rate);

		Button btn_Facebook = (Button)findViewById(R.id.btn_Facebook);
		Button btn_share = (Button)findViewById(R.id.btn_share);
		Button btn_comment = (Button)findViewById(R.id.btn_comment);

		txt_rate.setText("Like+ "+Shop_Rate);
		txt_shopName.setText(Shop_Name);

		btn_share.setText(AndroidApp.txt_share);
		btn_comment.setText(AndroidApp.txt_comment);
		lbl_branch_title.setText("สาขาและที่อยู่");

		// Hides the Facebook button when no page ID was passed, matching the guard in its click
		// handler.
		if(ShopFacebook == null || ShopFacebook.equals(""))
			btn_Facebook.setVisibility(View.GONE);

		// The fragment is declared in the layout, so it exists once setContentView returns and can
		// be told to load right away.
		ShopBranchList_Fragment fragmentBranch = (ShopBranchList_Fragment)getFragmentManager().findFragmentById(R.id.fragment_shopBranch);
		fragmentBranch.loadShopBranchData(Shop_ID);


		scrollView1.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {

			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt) {

				int scrollY = scrollView1.getScrollY(); // For ScrollView

				// Worked example: with a 600 px logo and a 100 px bar, scrollY 200 places the bar
				// at 500, the logo's bottom edge, while scrollY 700 moves it to 700, keeping it at
				// the top of the visible area.
				float newY = Math.max(img_Logo.getHeight() - tabbar_black.getHeight(), scrollY);
				ViewCompat.setTranslationY(tabbar_black, newY);

				// True only once the bar is pinned to scrollY, so it is dark gray while stuck at
				// the top and transparent while resting over the logo.
				if (scrollY >= tabbar_black.getTranslationY()) {
					tabbar_black.setBackgroundColor(Color.parseColor("#333333"));

				} else {
					tabbar_black.setBackgroundColor(Color.TRANSPARENT);
				}

			}
		});

		LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});


		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShopBranchList_Activity.this,Activity_Share.class);
				// The shared address is a web page for this shop, built by appending Shop_ID.
				intent.putExtra("url", "http://www.shopguide.example/th/shop_detail.php?Shop_ID="+Shop_ID);
				startActivity(intent);

			}
		});

		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShopBranchList_Activity.this,Activity_Add_Comment.class);
				intent.putExtra("Shop_ID", Shop_ID);
				startActivity(intent);

			}
		});

		btn_Facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if(ShopFacebook != null && !ShopFacebook.equals(""))
				{
					String url = "fb://profile/" + ShopFacebook;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));

					startActivity(i);
				}

			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The static bitmap is reapplied on every resume, so a changed bmLogoShop shows after
		// returning here.
		img_Logo.setImageBitmap(bmLogoShop);

		int imageWidth = bmLogoShop.getWidth();
		int imageHeight = bmLogoShop.getHeight();
		int newWidth = getScreenWidth();
		// Scales the logo to screen width; for example, a 400 by 300 px logo on a 1080 px wide
		// screen gives a factor of 2.7 and a newHeight of 810.
		float scaleFactor = (float)newWidth/(float)imageWidth;
		int newHeight = (int)(imageHeight * scaleFactor);

		Log.i("newHeight", String.valueOf(tabbar_black.getMeasuredHeight()));

		// Posted so it runs after layout, when img_Logo and the bar report real heights rather
		// than 0, which sets the bar's starting position before any scroll event.
		tabbar_black.post(new Runnable() {
			public void run() {

				int scrollY = scrollView1.getScrollY(); // For ScrollView

				float newY = Math.max(img_Logo.getHeight() - tabbar_black.getMeasuredHeight(), scrollY);
				ViewCompat.setTranslationY(tabbar_black, newY);
			}
		});
	}


	private void setText()
	{

		TextView lbl_promotion = (TextView)findViewById(R.id.lbl_promotion);
		TextView lbl_preview = (TextView)findViewById(R.id.lbl_preview);
		TextView lbl_comment = (TextView)findViewById(R.id.lbl_comment);
		TextView lbl_category = (TextView)findViewById(R.id.lbl_category);
		TextView lbl_location = (TextView)findViewById(R.id.lbl_location);
		TextView lbl_address = (TextView)findViewById(R.id.lbl_address);
		TextView lbl_minprice = (TextView)findViewById(R.id.lbl_minprice);
		TextView lbl_phone = (TextView)findViewById(R.id.lbl_phone);
		TextView lbl_ServicesTime = (TextView)findViewById(R.id.lbl_ServicesTime);
		TextView lbl_detail = (TextView)findViewById(R.id.lbl_detail);


		lbl_promotion.setText(AndroidApp.txt_promotion);
		lbl_preview.setText(AndroidApp.txt_photo_vdo);
		lbl_comment.setText(AndroidApp.txt_comment);

	}

	@SuppressLint("NewApi")
	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

}
