/*
 * Shows a shop's coupons in a list sized to fit all its rows. loadShopPromotionData must run after
 * onCreateView, because its callback onResultFormTask writes to the views found there. That
 * callback builds a ShopPromotionAdapter, hides the progress bar, and sets the list's height to
 * the sum of its row heights. Any failure there hides the whole fragment view.
 */
package com.ixrator.ui.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrator.classes.CouponInfo;
import com.ixrator.main.R;
import com.ixrator.ui.base.BaseFragment;

import java.util.ArrayList;

public class ShopPromotionFragment extends BaseFragment implements
		LoadShopPromotionDataTask.ReceiveDataListener {

	View rootView;
	ArrayList<CouponInfo> listCouponInfo;
	private ShopPromotionAdapter listAdapter;
	ListView shopPromotionListView;
	ProgressBar progressBar_promo;
	LinearLayout layout_promotion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_shop_promotion,
				container, false);
		shopPromotionListView = (ListView) rootView
				.findViewById(R.id.listView1);
		progressBar_promo = (ProgressBar) rootView
				.findViewById(R.id.progressBar_promo);
		layout_promotion = (LinearLayout) rootView
				.findViewById(R.id.layout_promotion);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Starts one background load per call; its result comes back to onResultFormTask on the UI
	 * thread.
	 */
	public void loadShopPromotionData(String ShopID) {
		Log.i("Action:", "loadShopPromotionData : " + ShopID);
		new LoadShopPromotionDataTask(this, baseActivity).execute(ShopID);
	}

	public void disableTabTitle(String ShopID) {
		layout_promotion.setVisibility(View.GONE);
	}

	@Override
	public void onResultFormTask(Object response) {
		try {
			listCouponInfo = new ArrayList<CouponInfo>();
			listCouponInfo = (ArrayList<CouponInfo>) response;
			// An empty list leaves any earlier adapter in place and the progress bar visible; with
			// no earlier adapter the loop below throws and the catch hides rootView.
			if (listCouponInfo.size() > 0) {
				Log.i("Action:", "ShopPromotionAdapter : ");
				listAdapter = new ShopPromotionAdapter(baseActivity,
						listCouponInfo);
				shopPromotionListView.setAdapter(listAdapter);
				progressBar_promo.setVisibility(View.GONE);
			}

			// Size the list to the full height of its items
			int listviewElementsheight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View mView = listAdapter.getView(i, null, shopPromotionListView);

				// Measuring with UNSPECIFIED gives each row its natural height; for example, rows
				// of 120, 80 and 120 pixels give a list height of 320.
				mView.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
				listviewElementsheight += mView.getMeasuredHeight();

			}

			// The cast needs the list's parent to be a LinearLayout; otherwise it throws and the
			// catch hides rootView.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shopPromotionListView
					.getLayoutParams();
			lp.height = listviewElementsheight;
			shopPromotionListView.setLayoutParams(lp);
		} catch (Exception ex) {

			rootView.setVisibility(View.GONE);
			ex.printStackTrace();

		}

	}

	@Override
	public void onException(Exception exception) {

	}
}
