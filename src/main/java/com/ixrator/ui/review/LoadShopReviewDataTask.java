/*
 * Fetches a shop's reviews off the UI thread and turns them into a list of string maps for the
 * review list screen. The caller passes the shop id as the first execute argument. doInBackground
 * calls the SOAP service and parses the JSON array it returns. onPostExecute then hands either
 * that list or the caught exception to the ReceiveDataListener given to the constructor.
 */
package com.ixrator.ui.review;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrator.classes.Soap_Webservice;
import com.ixrator.db.DataBaseShop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoadShopReviewDataTask extends  AsyncTask<Object, Object, Object>{
	/**
	 * Set only when doInBackground fails; onPostExecute reports it whenever the result is null.
	 */
	private Exception exception;
    public Soap_Webservice sp = new Soap_Webservice();
	Activity activity;
	 ReceiveDataListener receiveDataListener;
	DataBaseShop db;
	SoapObject result_data;
	@Override
    protected void onPreExecute() {
	
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String Shop_ID = (String) params[0]; 
			// The first property of the SOAP response is taken as the text of a JSON array.
			String DataResult = sp.shopReviews_List(Shop_ID).getProperty(0).toString();
			Log.i("DataResult LoadShopReview", DataResult);
			ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
			JSONArray jarr = new JSONArray(DataResult);
			for(int i=0;i<jarr.length();i++){
				HashMap<String,String> map = new HashMap<String,String>();
				JSONObject c = jarr.getJSONObject(i);
				// getString throws if any of these keys is missing from an entry, which sends the
				// whole load into the catch below instead of skipping that entry.
				map.put("Shop_ID", c.getString("Shop_ID"));
				map.put("REVIEW_TITLE", c.getString("Review_Title"));
				map.put("REVIEW_DESC", c.getString("Review_Description"));
				map.put("REVIEW_PRICE", c.getString("Review_Price"));
				map.put("REVIEW_URL_PIC1", c.getString("Review_Pic_1"));
				map.put("REVIEW_URL_PIC2", c.getString("Review_Pic_2"));
				map.put("REVIEW_URL_PIC3", c.getString("Review_Pic_3"));
				listData.add(map);
			}
			
			return listData;
		} catch (Exception e) {
			 this.exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread. A null result can only come from the catch block, since an empty
		// JSON array still yields a non-null empty list.
		if(result!=null){
			receiveDataListener.onResultFormTask(result);
			
		}else{
			receiveDataListener.onException(this.exception);
		}
		
	}
	
		public LoadShopReviewDataTask(ReceiveDataListener receiveDataListener,Activity activity) {
			this.activity = activity;
			this.receiveDataListener = receiveDataListener;
		}
		
		public interface ReceiveDataListener {
	    	void onResultFormTask(Object object);
	    	void onException(Exception e);
		}

}
