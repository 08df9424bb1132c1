/*
 * Holds one coupon row's child views so getView looks them up once per inflated row, not on every
 * bind.
 */
package com.ixrator.ui.shop;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	int id;
	TextView txt_title;
	TextView txt_desc;
	TextView txt_mark;
	ImageView imageview;
	ImageView coupon_card;
	RelativeLayout layout_coupon1;
	RelativeLayout layout_coupon2;
}
