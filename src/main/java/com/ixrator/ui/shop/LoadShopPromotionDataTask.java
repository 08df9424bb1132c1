/*
 * Fetches a shop's coupons off the UI thread and hands them to a ReceiveDataListener on the UI
 * thread. The caller passes the shop ID as the first execute argument. doInBackground asks
 * Soap_Webservice.Coupon_Shop for the list. onPostExecute then sends a non-null list to
 * onResultFormTask and otherwise calls onException.
 */
package com.ixrator.ui.shop;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixrator.classes.CouponInfo;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.db.DataBaseShop;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class LoadShopPromotionDataTask extends AsyncTask<Object, Object, Object> {
	ReceiveDataListener receiveDataListener;
	public Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	Activity activity;
	DataBaseShop db;

	public LoadShopPromotionDataTask(ReceiveDataListener receiveDataListener,
			Activity activity) {
		this.activity = activity;
		this.receiveDataListener = receiveDataListener;

	}

	@Override
	protected void onPreExecute() {

	}

	private Exception exception;

	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<CouponInfo> response = null;
		try {
			String Shop_ID = (String) params[0];
			response = sp.Coupon_Shop(Shop_ID);
		} catch (Exception e) {
			exception = e;

		}
		return response;
	}

	@Override
	protected void onPostExecute(Object response) {
		// A null result covers both a thrown exception and a null list from Coupon_Shop; in the
		// latter case onException receives null.
		if (response != null) {
			receiveDataListener.onResultFormTask(response);
		} else {
			receiveDataListener.onException(exception);
		}
	}

	public interface ReceiveDataListener {
		public void onException(Exception exception);

		public void onResultFormTask(Object response);
	}
}
