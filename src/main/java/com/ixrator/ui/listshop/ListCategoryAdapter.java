/*
 * Adapts a list of category maps to rows showing "Cat_GROUPNAME". The row whose "Cat_GROUPID"
 * equals the public selectCate gets a dark green background with white text, and the others get
 * white with dark grey text. Every row needs a "Cat_GROUPID".
 */
package com.ixrator.ui.listshop;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrator.main.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Category rows ("Cat_GROUPNAME"); the row whose "Cat_GROUPID" equals selectCate is highlighted.
 */
public class ListCategoryAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<HashMap<String, String>> listData;
	/**
	 * Set by the caller; a new value only shows once the list redraws its rows.
	 */
	public String selectCate;

	public ListCategoryAdapter(Activity activity, ArrayList<HashMap<String, String>> listData, String type) {
		this.activity = activity;
		this.listData = listData;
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

	public String getDataId(int position) {
		return listData.get(position).get("Cat_GROUPID");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every property set below must be set on both
		// branches.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_category, parent, false);
		TextView txt_category_name = (TextView) convertView.findViewById(R.id.txt_category_name);
		txt_category_name.setText(listData.get(position).get("Cat_GROUPNAME"));
		// The row's id is the receiver of equals, so a null selectCate simply highlights nothing.
		if (getDataId(position).equals(selectCate)) {
			txt_category_name.setBackgroundColor(Color.parseColor("#2E7D32"));
			txt_category_name.setTextColor(Color.WHITE);
		} else {
			txt_category_name.setBackgroundColor(Color.WHITE);
			txt_category_name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}
}
