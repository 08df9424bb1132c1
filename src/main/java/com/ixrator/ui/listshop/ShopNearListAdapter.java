/*
 * Binds rows of nearby shops to a list item layout. Each row shows the shop name, an HTML detail
 * block, the distance, the rating, the logo, and promotion and booking buttons. Tapping a row
 * writes the shop's Shop_LastUpdate through DataBaseShop and opens ShopDetail_Activity with its
 * Shop_ID. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.ixrator.ui.listshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.db.DataBaseShop;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for nearby shops. Each row map must contain Shop_ID, Shop_Name, Shop_LastUpdate,
 * Shop_OpenClose, Shop_Phone, Shop_NearBTS, Shop_Access, Shop_Distance, Shop_Rate, Shop_Logo,
 * Shop_HavePromotion and Shop_Reserve. A missing key used with equals() throws.
 */
public class ShopNearListAdapter extends BaseAdapter {
	ViewHolder holder;
	Activity activity;
	ArrayList<HashMap<String, String>> listData;
	DataBaseShop db;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public ShopNearListAdapter(Activity activity,
			ArrayList<HashMap<String, String>> listData,String type) {
		this.activity = activity;
		this.listData = listData;
		// One database helper per adapter; it is opened and closed around each click's write.
		db = new DataBaseShop(activity);
		mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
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
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated only for new rows; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_shopnear, null);
			
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_detail = (TextView) convertView
					.findViewById(R.id.txt_detail);
			holder.btn_km = (Button) convertView
					.findViewById(R.id.btn_km);
			
			holder.btn_rate = (Button) convertView
					.findViewById(R.id.btn_rate);
			
			holder.btn_promotion = (Button) convertView
					.findViewById(R.id.btn_promotion);
			holder.btn_booking = (Button) convertView .findViewById(R.id.btn_booking);
			
			holder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set again on every bind so it uses the position now shown, not the one
		// the recycled view first held.
		convertView.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				db.open();
				// The database write runs on the UI thread before the detail screen starts.
				db.UpdateShopID(listData.get(position).get("Shop_ID"), listData.get(position).get("Shop_LastUpdate"));
				db.close();
				Intent i = new Intent(activity, ShopDetail_Activity.class);
				i.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));
				activity.startActivity(i);
				
			}
		});
		holder.txt_title.setText(listData.get(position).get("Shop_Name"));
			holder.btn_promotion.setText(AndroidApp.txt_promotion);
			holder.btn_booking.setText(AndroidApp.txt_booking);

		String serviceTime = "";
		String telephone= "";
		String nearBTS ="";
		String location="";
		
		// Each non-empty field adds a bold label, its value and a line break, while empty fields
		// add nothing. A shop with only Shop_Phone set shows one line, "label: value", and a shop
		// with all four fields empty gets empty detail text.
		if(!listData.get(position).get("Shop_OpenClose").equals("")){
			serviceTime = "<b>"+AndroidApp.txt_operation_hours+"</b>: "+listData.get(position).get("Shop_OpenClose")+"<br/>";
		}
		if(!listData.get(position).get("Shop_Phone").equals("")){
			telephone = "<b>"+AndroidApp.txt_phone+"</b>: "+listData.get(position).get("Shop_Phone")+"<br/>";
		}
		
		if(!listData.get(position).get("Shop_NearBTS").equals("")){
			nearBTS = "<b>"+AndroidApp.txt_NearBTS+"</b>: "+listData.get(position).get("Shop_NearBTS")+"<br/>";
		}

		if(!listData.get(position).get("Shop_Access").equals("")){
			location = "<b>"+AndroidApp.txt_location+"</b>: "+listData.get(position).get("Shop_Access")+"<br/>";
		}		
			
		String stringDetail = serviceTime + telephone +nearBTS+ location;	
		holder.txt_detail.setText(Html.fromHtml(stringDetail));
		
			// The distance is shown exactly as received, followed by two spaces and the kilometre
			// label.
			holder.btn_km.setText(listData.get(position).get("Shop_Distance")+"  "+AndroidApp.txt_kilomate );
				
			holder.btn_rate.setText(listData.get(position).get("Shop_Rate") );
				
		holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
		imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"),
				activity, holder.img_pic);
		// Only the exact value "0" hides a button; any other value, including an empty string,
		// shows it.
		if(listData.get(position).get("Shop_HavePromotion").equals("0")){
			holder.btn_promotion.setVisibility(View.GONE);
		}else{
			holder.btn_promotion.setVisibility(View.VISIBLE);
		}
		if(listData.get(position).get("Shop_Reserve").equals("0")){
			holder.btn_booking.setVisibility(View.GONE);
		}else{
			holder.btn_booking.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		int id;
		TextView txt_detail;
		TextView txt_title;
		Button btn_km;
		Button btn_rate;
		Button btn_promotion;
		Button btn_booking;
		ImageView img_pic;
	}

}
