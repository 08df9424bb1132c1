/*
 * Turns a list of shop rows, each a map from field name to string, into list_item_shopnew views.
 * Each view shows the name, rank, logo and a short HTML detail block, plus promotion and booking
 * buttons shown by flag. getView reuses recycled rows through a ViewHolder kept in the view's tag
 * and rebinds every field on each call, so no row keeps another shop's state. Tapping a row opens
 * ShopDetail_Activity with that row's Shop_ID. The constructor's type argument is not stored.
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

public class ShopNewListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> listData;

	/**
	 * A single holder field is shared by all getView calls. It is valid only within the call that
	 * last assigned it.
	 */
	ViewHolder holder;
	Activity activity;

	private ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public ShopNewListAdapter(Activity a,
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

			// With a null parent, the layout_* attributes on the item layout's root are not
			// applied.
			convertView = mInflater
					.inflate(R.layout.list_item_shopnew, null);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_detail = (TextView) convertView
					.findViewById(R.id.txt_detail);
			holder.btn_rate = (Button) convertView.findViewById(R.id.btn_rate);
			holder.btn_promotion = (Button) convertView
					.findViewById(R.id.btn_promotion);
			holder.btn_booking = (Button) convertView
					.findViewById(R.id.btn_booking);
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A fresh listener is set on each bind, because a recycled view would otherwise open the
		// shop it showed before.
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

		holder.btn_promotion.setText(AndroidApp.txt_promotion);
		holder.btn_booking.setText(AndroidApp.txt_booking);

		holder.txt_title.setText(listData.get(position).get("Shop_Name"));

		// getView calls equals on Shop_OpenClose, Shop_Phone, Shop_NearBTS, Shop_Access,
		// Shop_HavePromotion and Shop_Reserve, so each row map must hold all six keys; a missing
		// key gives null and throws. Each non-empty field adds a bold label, its value and a line
		// break. For example, a row whose only non-empty field is Shop_Phone "0123" yields one
		// line: the phone label followed by ": 0123".
		String shopTime = "";
		String shopPhone = "";
		String shopBTS = "";
		String shopAccess = "";

		if (!listData.get(position).get("Shop_OpenClose").equals("")) {
			shopTime = "<b>" + AndroidApp.txt_operation_hours + "</b>: "
					+ listData.get(position).get("Shop_OpenClose") + "<br/>";
		}

		if (!listData.get(position).get("Shop_Phone").equals("")) {
			shopPhone = "<b>" + AndroidApp.txt_phone + "</b>: "
					+ listData.get(position).get("Shop_Phone") + "<br/>";
		}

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

		holder.img_pic.setTag(listData.get(position).get("Shop_Logo"));
		imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"),
				activity, holder.img_pic);
		
		// Only the exact string "0" hides the button; any other value shows it. Both branches set
		// visibility because a recycled row keeps its old visibility.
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

		return convertView;
	}

	class ViewHolder {
		TextView txt_title;
		TextView txt_detail;
		Button btn_rate, btn_promotion, btn_booking;
		ImageView img_pic;
		int id;
	}
}
