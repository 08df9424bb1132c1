/*
 * A row of square thumbnails decoded from Base64 strings, where tapping one opens ImagePageView at
 * that image. add() sizes the shared static imageView array to the list and builds one view per
 * entry through getImageView, which needs the width from setWidth first. showImage opens a
 * full-screen popup instead. It fills the popup from a URL using DataLoadImageTask, which
 * downloads through getBitmapFromURL off the main thread.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixrator.classes.ValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalLayout extends LinearLayout {

	int  DeviceWidth = 0;
	ImageView img1;
	public ImageLoader imageLoader;
    ArrayList<HashMap<String, String>> ListGalleryData = new ArrayList<HashMap<String, String>>();

	ProgressBar progressBar1;

	Bitmap bitmapUrl;

	Context myContext;
	ValueHolder vh; 

	/**
	 * Static, so every HorizontalLayout shares one array, and each add() call replaces it for all
	 * of them.
	 */
	static ImageView[] imageView;
	Activity activity;
	

	/**
	 * Only this constructor sets activity and creates imageLoader; the two layout-inflation
	 * constructors leave both null.
	 */
	public HorizontalLayout(Activity context) {
		super(context);

		myContext = context;

		activity = context;
		
		imageLoader = new ImageLoader(myContext);

	}

	public HorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
	}

	@SuppressLint("NewApi")
	public HorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
	}

	// adds one image view per gallery entry
	public void add(ArrayList<HashMap<String, String>> listGalleryData ) {
		
		int size = listGalleryData.size();

		ListGalleryData = listGalleryData;

		// An empty list gives a zero-length array and adds no views.
		imageView = new ImageView[size];

		for (int j = 0; j < size; j++) 
			addView(getImageView(j));
			
     }
	 
	

	// Call once to get info about device screen width 
	public void setWidth(int w) {

		DeviceWidth = w;

	}

	// add imageview
	ImageView getImageView(final int i) {

		// Each thumbnail is a square one fifth of the stored width, so a width of 1080 gives 216
		// by 216 pixels. If setWidth was never called, the size is 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceWidth / 5, DeviceWidth / 5);
		lp.setMargins(10, 10, 10, 10);
		
		imageView[i] = new ImageView(myContext);
		
		imageView[i].setImageResource(R.drawable.bg_grid);
		imageView[i].setLayoutParams(lp);
		imageView[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView[i].setBackgroundColor(Color.BLACK);
		imageView[i].setPadding(2, 2, 2, 2);
		
		// Decodes the entry's "ImgPath" Base64 string; a decode failure yields a null bitmap in
		// place of the bg_grid image set above.
		imageView[i].setImageBitmap(StringToBitMap(ListGalleryData.get(i).get("ImgPath")));
		
		// The id is the list index, which the click listener reads back as the starting image, so
		// the third thumbnail opens ImagePageView at index 2.
		imageView[i].setId(i);
		
		imageView[i].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(myContext, ImagePageView.class);
	    		
	    		// The list and index travel through ImagePageView's static fields rather than
	    		// intent extras, so they must be set before startActivity.
	    		ImagePageView.listImage = ListGalleryData;
				ImagePageView.indexImage = v.getId();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myContext.startActivity(intent);
			}
		});

		return imageView[i];
	}

	// shows the image at the given URL in a full-screen popup
	private void showImage(String pathUrl) {

		LayoutInflater layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_lmage, null);
		// The popup fills the screen, and the image stays hidden behind the progress bar until
		// DataLoadImageTask finishes.
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ImageView btn_close = (ImageView) popupView.findViewById(R.id.btn_close);

		img1 = (ImageView) popupView.findViewById(R.id.img1);
		img1.setVisibility(View.GONE);

		progressBar1 = (ProgressBar) popupView.findViewById(R.id.progressBar1);

		DataLoadImageTask dataLoad = new DataLoadImageTask();

		dataLoad.execute(pathUrl);

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});

		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * load bitmap from url
	 */
	public static Bitmap getBitmapFromURL(String src) {
		
         Bitmap bitmap = null;
         
         try {
             URL url = new URL(src);
             HttpURLConnection connection = (HttpURLConnection) url.openConnection();
             connection.setDoInput(true);
             connection.connect();
             InputStream input = connection.getInputStream();
             bitmap = BitmapFactory.decodeStream(input);
         } catch (IOException e) {
             e.printStackTrace();
             
         }
         
         // Null when the URL is malformed, the connection fails or the stream does not decode as
         // an image.
         return bitmap;
         
     }
  
	
	
	
	public Bitmap StringToBitMap(String image) {

		Bitmap bitmap = null;

		try {

			byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
		    bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

		} catch (Exception e) {
			e.getMessage();

		}

		return bitmap;

	}

	
	
	
	
 
	class DataLoadImageTask extends AsyncTask<String, Bitmap, String> {

		@Override
		protected String doInBackground(String... urls) {
            // Runs on a worker thread and stores the result in the bitmapUrl field that
            // onPostExecute shows; it may be null if the download failed.
            bitmapUrl = getBitmapFromURL(urls[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String res) {

			img1.setImageBitmap(bitmapUrl);
			img1.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
			 
		}

	}

}
