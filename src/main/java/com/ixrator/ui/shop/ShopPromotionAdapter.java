/*
 * Binds a list of CouponInfo objects to coupon rows, one row per list entry in order. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and reuses
 * that holder when the list recycles the row. Each coupon shows its title, description, mark text
 * and image. Its type ID picks one of two layouts within the row.
 */
package com.ixrator.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.CouponInfo;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;
import com.ixrator.util.Consts;

import java.util.ArrayList;

public class ShopPromotionAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<String> mData2;
	private LayoutInflater mInflater;
	ViewHolder holder;
	View view;
	/**
	 * Held by reference from the constructor; getCount and getView read it on every call.
	 */
	ArrayList<CouponInfo> listData;
	int counponpoint = 0;
	ImageLoader imageLoader;

	public ShopPromotionAdapter(Activity activity,
			ArrayList<CouponInfo> listData) {
		this.activity = activity;
		this.listData = listData;
		mInflater = (LayoutInflater) activity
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
		// Rows have no stable IDs, so the position doubles as the ID.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		try {
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.activity_select_coupon_item,
						null);
				holder.imageview = (ImageView) view
						.findViewById(R.id.thumbImage);
				holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
				holder.txt_desc = (TextView) view.findViewById(R.id.txt_desc);
				holder.txt_mark = (TextView) view.findViewById(R.id.txt_mark);
				holder.coupon_card = (ImageView) view
						.findViewById(R.id.coupon_card);
				holder.layout_coupon1 = (RelativeLayout) view
						.findViewById(R.id.layout_coupon1);
				holder.layout_coupon2 = (RelativeLayout) view
						.findViewById(R.id.layout_coupon2);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Parsed for every row. A non-numeric or null point value throws, and the catch below
			// then returns the row without filling the fields that follow, so a recycled row keeps
			// its previous coupon's text.
			counponpoint = Integer
					.parseInt(listData.get(position).getCouponPoint());

			holder.txt_title.setText(listData.get(position).getCouponName());

			if (listData.get(position).getCouponName() == null) {
				holder.txt_title.setTextColor(Color.RED);
			}
			holder.txt_title.setText(listData.get(position).getCouponName());
			holder.txt_desc.setText(listData.get(position).getCouponDesc());

			holder.txt_mark.setText(listData.get(position).getCouponMarkText());

			holder.imageview.setId(position);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
				}
			});

			holder.imageview.setTag(listData.get(position).getCouponImg());

			imageLoader.DisplayImage(listData.get(position).getCouponImg(),
					activity, holder.imageview);
			// Coupon cards show the image as a card instead of the regular layout
			if (listData.get(position).getCouponTypeID()
					.equals(Consts.TYPE_COUPON_CARD)) {

				holder.coupon_card.setTag(listData.get(position).getCouponImg());
				imageLoader.DisplayImage(listData.get(position).getCouponImg(),
						activity, holder.coupon_card);

				// Only one of the two layouts is visible per row. Type "6" (TYPE_COUPON_CARD) gets
				// layout_coupon2 with the card image, and any other type gets layout_coupon1. Both
				// branches set both visibilities, since a recycled row may still hold the other
				// type's state.
				holder.layout_coupon1.setVisibility(View.GONE);
				holder.layout_coupon2.setVisibility(View.VISIBLE);
			} else {
				holder.layout_coupon1.setVisibility(View.VISIBLE);
				holder.layout_coupon2.setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}
		return view;
	}

}
