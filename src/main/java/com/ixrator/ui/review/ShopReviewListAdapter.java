/*
 * Renders each review map produced by LoadShopReviewDataTask as a row with title, description,
 * price and three square thumbnails. getView recycles rows through a ViewHolder kept in the view's
 * tag. Because a recycled row may now show a different position, getView rebinds text, images and
 * click listeners on every call. Tapping the row opens ShopReviewDetail_Activity with that
 * review's fields as extras. Tapping a thumbnail opens ImagePageView on the review's three URLs at
 * that thumbnail's index. The thumbnail size is fixed once from the screen width when the adapter
 * is built.
 */
package com.ixrator.ui.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrator.main.ImageLoader;
import com.ixrator.main.ImagePageView;
import com.ixrator.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopReviewListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	/**
	 * Each map uses the REVIEW_* keys written by LoadShopReviewDataTask, and every method here
	 * indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> listData;
	Activity activity;
	/**
	 * A third of the screen width in pixels, computed once in the constructor; a 1080-pixel screen
	 * gives 360.
	 */
	int img_w = 0;
	/**
	 * Holds the row being bound and is reassigned at the start of every getView call.
	 */
	ViewHolder holder;

	public ShopReviewListAdapter(Activity activity, ArrayList<HashMap<String, String>> listData) {	

		this.activity = activity;
		this.listData = listData;
	
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		   activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		   int w = displaymetrics.widthPixels;
		   img_w = w/3;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in listData.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
	
		// A null convertView means there is no row to recycle. In that case the layout is inflated
		// and its child lookups are cached in a ViewHolder stored as the tag. Otherwise the holder
		// from the earlier inflation is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_review, null);
			holder.txt_Title = (TextView) convertView.findViewById(R.id.txt_Title);
			holder.txt_Desc = (TextView) convertView.findViewById(R.id.txt_Desc);
			holder.txt_Price = (TextView) convertView.findViewById(R.id.txt_Price);
			holder.img_pic1 = (ImageView) convertView.findViewById(R.id.img_pic1);	
			holder.img_pic2 = (ImageView) convertView.findViewById(R.id.img_pic2);	
			holder.img_pic3 = (ImageView) convertView.findViewById(R.id.img_pic3);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind because it captures position; a recycled row
		// keeping an old listener would open the wrong review.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, ShopReviewDetail_Activity.class);
				// These extra keys must match the ones ShopReviewDetail_Activity reads from its
				// bundle.
				intent.putExtra("Title",listData.get(position).get("REVIEW_TITLE") );
				intent.putExtra("Desc",listData.get(position).get("REVIEW_DESC") );
				intent.putExtra("Price",listData.get(position).get("REVIEW_PRICE") );
				intent.putExtra("Img_Url1",listData.get(position).get("REVIEW_URL_PIC1") );
				intent.putExtra("Img_Url2",listData.get(position).get("REVIEW_URL_PIC2") );
				intent.putExtra("Img_Url3",listData.get(position).get("REVIEW_URL_PIC3") );
				activity.startActivity(intent);
				
			}
		});
		
		holder.img_pic1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The three thumbnail handlers differ only in indexImage (0, 1 or 2). Each builds
				// the same three-entry list in PIC1, PIC2, PIC3 order.
				ArrayList<HashMap<String, String>> listGalleryData = new ArrayList<HashMap<String, String>>();                          
				HashMap<String, String> map_gallery = new HashMap<String, String>(); 
				    

				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC1"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC2"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC3"));
				
				listGalleryData.add(map_gallery);

				Intent i = new Intent(activity, ImagePageView.class);
				// The static fields are filled before startActivity so ImagePageView finds them
				// when it starts.
				ImagePageView.listImage = listGalleryData;
				ImagePageView.indexImage = 0;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
			}
		});
		
		holder.img_pic2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				ArrayList<HashMap<String, String>> listGalleryData = new ArrayList<HashMap<String, String>>();                          
				HashMap<String, String> map_gallery = new HashMap<String, String>(); 
				    

				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC1"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC2"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC3"));
				
				listGalleryData.add(map_gallery);

				Intent i = new Intent(activity, ImagePageView.class);
				ImagePageView.listImage = listGalleryData;
				ImagePageView.indexImage = 1;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
			}
		});
		
		holder.img_pic3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				ArrayList<HashMap<String, String>> listGalleryData = new ArrayList<HashMap<String, String>>();                          
				HashMap<String, String> map_gallery = new HashMap<String, String>(); 
				    

				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC1"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC2"));
				
				listGalleryData.add(map_gallery);
				
				map_gallery = new HashMap<String, String>(); 
				map_gallery.put("Gallery_Orginal_Path", listData.get(position).get("REVIEW_URL_PIC3"));
				
				listGalleryData.add(map_gallery);

				Intent i = new Intent(activity, ImagePageView.class);
				ImagePageView.listImage = listGalleryData;
				ImagePageView.indexImage = 2;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
			}
		});
		
		holder.txt_Title.setText(listData.get(position).get("REVIEW_TITLE") );
		holder.txt_Desc.setText(listData.get(position).get("REVIEW_DESC") );
		holder.txt_Price.setText(listData.get(position).get("REVIEW_PRICE") );
		
		// Each URL is passed to ImageLoader on every bind, so a recycled ImageView is pointed at
		// the current row's picture.
		imageLoader.DisplayImage(listData.get(position).get("REVIEW_URL_PIC1"), activity,holder.img_pic1);
		imageLoader.DisplayImage(listData.get(position).get("REVIEW_URL_PIC2"), activity,holder.img_pic2);
		imageLoader.DisplayImage(listData.get(position).get("REVIEW_URL_PIC3"), activity,holder.img_pic3);
		
		// Trims 4 pixels from the cell width to leave room for the margins. With img_w of 360,
		// each thumbnail is 356 square, with a 4-pixel top margin, 2 pixels left and right, and 4
		// on the right for the third.
		int w = img_w-4;
		
		LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(w,w);
		LinearLayout.LayoutParams  lp2 = new LinearLayout.LayoutParams(w,w);
		LinearLayout.LayoutParams  lp3 = new LinearLayout.LayoutParams(w,w);
		lp1.setMargins(2, 4, 2, 0);
		lp2.setMargins(2, 4, 2, 0);
		lp3.setMargins(2, 4, 4, 0);
		
		holder.img_pic1.setLayoutParams(lp1);
		holder.img_pic2.setLayoutParams(lp2);
		holder.img_pic3.setLayoutParams(lp3);
		return convertView;
	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		int id;
		TextView txt_Title,txt_Desc,txt_Price;
		ImageView  img_pic1,img_pic2,img_pic3;	
	}
}
