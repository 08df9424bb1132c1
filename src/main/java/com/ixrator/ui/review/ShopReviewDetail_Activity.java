/*
 * Shows one review's title, description, price and three pictures, all read from the Intent extras
 * that ShopReviewListAdapter puts in. The pictures are loaded through ImageLoader and sized to
 * square cells a third of the screen width wide. Tapping a picture opens ImagePageView on the same
 * three URLs, starting at the tapped one. Tapping the back area just finishes the activity.
 */
package com.ixrator.ui.review;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.ValueHolder;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.ImagePageView;
import com.ixrator.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopReviewDetail_Activity extends FragmentActivity {

	ScrollView scrollView1;
	ImageView img_Logo;
	public static Bitmap bm1,bm2,bm3;
	String Shop_ID = "";
	String Shop_Name = "";
	ValueHolder vh;
	Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review_detail);	
		vh = ValueHolder.getSingletonObject();
		// Expected keys are Title, Desc, Price and Img_Url1 to Img_Url3. If the activity is
		// started with no extras, bundle is null and the getString calls below throw.
		bundle = getIntent().getExtras();
	
		scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		img_Logo = (ImageView)findViewById(R.id.img_Logo);
		ImageView img_pic1 = (ImageView) findViewById(R.id.img_pic1);
		ImageView img_pic2 = (ImageView) findViewById(R.id.img_pic2);
		ImageView img_pic3 = (ImageView) findViewById(R.id.img_pic3);
		TextView txt_Title = (TextView) findViewById(R.id.txt_Title);
		TextView txt_Desc = (TextView) findViewById(R.id.txt_Desc);
		TextView txt_Price = (TextView) findViewById(R.id.txt_Price);
		
		txt_Title.setText(bundle.getString("Title"));
		txt_Desc.setText(bundle.getString("Desc"));
		txt_Price.setText(bundle.getString("Price"));
		
		
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		
		imageLoader.DisplayImage(bundle.getString("Img_Url1"), this, img_pic1);
		imageLoader.DisplayImage(bundle.getString("Img_Url2"), this, img_pic2);
		imageLoader.DisplayImage(bundle.getString("Img_Url3"), this, img_pic3);
		
		   DisplayMetrics displaymetrics = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		   int w = displaymetrics.widthPixels;
		   // Integer division; for example a 1080-pixel-wide screen gives 360, so each picture
		   // becomes 360 by 360 with no margins.
		   int img_w = w/3;
		   
		   // One LayoutParams object is shared by all three picture views, so all of them get the
		   // same size.
		   LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(img_w,img_w);
		   
		   img_pic1.setLayoutParams(lp);
		   img_pic2.setLayoutParams(lp);
		   img_pic3.setLayoutParams(lp);

		LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		img_pic1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The index is zero-based into the three-entry list that showPhoto builds.
				showPhoto(0);
			}
		});
		
		img_pic2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showPhoto(1);
			}
		});
		
		img_pic3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showPhoto(2);
			}
		});
	}
	
	
	   private void showPhoto(int index) {

	       // The list always holds the three URLs in the same order, whichever picture was tapped;
	       // only the start index changes.
	       ArrayList<HashMap<String, String>> listGalleryData = new ArrayList<HashMap<String, String>>();                          
	       	HashMap<String, String> map_gallery = new HashMap<String, String>(); 
			    

	        	map_gallery.put("Gallery_Orginal_Path", bundle.getString("Img_Url1"));
	        	listGalleryData.add(map_gallery);
	        	
	        	map_gallery = new HashMap<String, String>(); 
	        	map_gallery.put("Gallery_Orginal_Path", bundle.getString("Img_Url2"));
	        	listGalleryData.add(map_gallery);
	        	
	        	map_gallery = new HashMap<String, String>(); 
	        	map_gallery.put("Gallery_Orginal_Path", bundle.getString("Img_Url3"));
	        	listGalleryData.add(map_gallery);
	        	
	        

	       Intent i = new Intent(ShopReviewDetail_Activity.this, ImagePageView.class);
	       // The gallery data is handed over through static fields on ImagePageView rather than
	       // Intent extras. They are set before startActivity so they are in place when the new
	       // activity starts.
	       ImagePageView.listImage = listGalleryData;
	       ImagePageView.indexImage = index;
	       // With FLAG_ACTIVITY_CLEAR_TOP, if an ImagePageView is already in the task, the
	       // activities above it are closed and it is brought forward instead of a second copy
	       // being stacked.
	       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       startActivity(i);

		}
	
		/**
		 * Looks up ten label views, but gives text only to three of them, taken from strings held
		 * statically in AndroidApp.
		 */
		private void setText(){
			TextView lbl_promotion = (TextView) findViewById(R.id.lbl_promotion);
			TextView lbl_preview = (TextView) findViewById(R.id.lbl_preview);
			TextView lbl_comment = (TextView) findViewById(R.id.lbl_comment);
			TextView lbl_category = (TextView) findViewById(R.id.lbl_category);
			TextView lbl_location = (TextView) findViewById(R.id.lbl_location);
			TextView lbl_address = (TextView) findViewById(R.id.lbl_address);
			TextView lbl_minprice = (TextView) findViewById(R.id.lbl_minprice);
			TextView lbl_phone = (TextView) findViewById(R.id.lbl_phone);
			TextView lbl_ServicesTime = (TextView) findViewById(R.id.lbl_ServicesTime);
			TextView lbl_detail = (TextView) findViewById(R.id.lbl_detail);
			
			lbl_promotion.setText(AndroidApp.txt_promotion);
			lbl_preview.setText(AndroidApp.txt_photo_vdo);
			lbl_comment.setText(AndroidApp.txt_comment);
		}
}
