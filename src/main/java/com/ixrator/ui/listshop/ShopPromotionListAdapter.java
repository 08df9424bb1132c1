/*
 * Turns shop rows with promotion data into list_item_shoppromotion views. Each view shows the shop
 * name, coupon title, rank, logo and a detail block, plus promotion and booking buttons. Recycled
 * rows are reused through the ViewHolder kept in each view's tag, and every field is set again on
 * each bind. Tapping a row opens ShopDetail_Activity with that row's Shop_ID. The constructor's
 * type argument is not kept.
 */
package com.ixrator.ui.listshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPromotionListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> listData;

	/**
	 * This holder is shared by all getView calls and is valid only within the call that last
	 * assigned it.
	 */
	ViewHolder holder;
	Activity activity;
	private ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public ShopPromotionListAdapter(Activity a,
			ArrayList<HashMap<String, String>> listData, String type) {

		activity = a;
		this.listData = listData;

		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(activity.getApplicationContext());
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
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater
					.inflate(R.layout.list_item_shoppromotion, null);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_coupon_title = (TextView) convertView
					.findViewById(R.id.txt_coupon_title);
			holder.txt_detail = (TextView) convertView
					.findViewById(R.id.txt_detail);
			holder.btn_rate = (Button) convertView.findViewById(R.id.btn_rate);
			holder.btn_booking = (Button) convertView
					.findViewById(R.id.btn_booking);
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.btn_promotion = (Button) convertView
					.findViewById(R.id.btn_promotion);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set on every bind, so a recycled view opens the shop now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ShopDetail_Activity.class);
				intent.putExtra("Shop_ID", listData.get(position).get(
						"Shop_ID"));
				activity.startActivity(intent);
			}
		});

		// Each row map must hold Shop_HavePromotion, Shop_Reserve, Shop_NearBTS and Shop_Access,
		// since equals is called on them. Only "0" hides a button. Both branches are set so that
		// recycled rows don't keep an old visibility.
		if (listData.get(position).get("Shop_HavePromotion").equals("0")) {
			holder.btn_promotion.setVisibility(View.GONE);
		} else {
			holder.btn_promotion.setVisibility(View.VISIBLE);
		}

		if (listData.get(position).get("Shop_Reserve").equals("0")) {
			holder.btn_booking.setVisibility(View.GONE);
		} else {
			holder.btn_booking.setVisibility(View.VISIBLE);
		}

		holder.txt_title.setText(listData.get(position).get("Shop_Name"));

		holder.txt_coupon_title.setText(listData.get(position).get(
				"Coupon_Title"));

		holder.btn_promotion.setText(AndroidApp.txt_promotion);

		holder.btn_booking.setText(AndroidApp.txt_booking);

		// shopTime and shopPhone are never filled here. The detail therefore shows at most the
		// near-BTS and access lines, each as a bold label, its value and a line break.
		String shopTime = "";
		String shopPhone = "";
		String shopBTS = "";
		String shopAccess = "";

		if (!listData.get(position).get("Shop_NearBTS").equals("")) {
			shopBTS = "<b>" + AndroidApp.txt_NearBTS + "</b>: "
					+ listData.get(position).get("Shop_NearBTS") + "<br/>";
		}

		if (!listData.get(position).get("Shop_Access").equals("")) {
			shopAccess = "<b>" + AndroidApp.txt_location + "</b>: "
					+ listData.get(position).get("Shop_Access") + "<br/>";
		}

		holder.txt_detail.setText(Html.fromHtml(shopTime + shopPhone + shopBTS
				+ shopAccess));

		holder.btn_rate.setText(listData.get(position).get("Shop_Rank"));

		// The logo key is stored in the image view's tag before ImageLoader is asked to show it.
		holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
		imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"),
				activity, holder.img_pic);
		return convertView;
	}

	class ViewHolder {
		TextView txt_title, txt_coupon_title;
		TextView txt_detail;
		Button btn_rate, btn_booking, btn_promotion;
		ImageView img_pic;
		int id;
	}
}
