/*
 * Fetches the sponsor shop list from the SOAP service on a background thread, stores the raw JSON
 * text in preferences under "sponcer", and parses it into a list of maps holding Shop_ID,
 * Shop_Name and Shop_Logo. doInBackground keeps any thrown exception in a field and returns null.
 * onPostExecute then runs on the UI thread and sends a non-null list to
 * onResultFormSupportIndexTask and null to onExceptionFormSupportIndex. getArrayList is static and
 * needs no task instance.
 */
package com.ixrator.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.db.DataBaseShop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SupportIndexShopsDataTask extends
		AsyncTask<Object, Object, Object> {

	/**
	 * Set only by the catch block in doInBackground, and passed to the listener when the result is
	 * null.
	 */
	private Exception exception;
	public Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	Activity activity;
	DataBaseShop db;

	public interface ReceiveDataListener {

		public void onResultFormSupportIndexTask(
				Object result);

		public void onExceptionFormSupportIndex(
				Exception exception);

	}

	ReceiveDataListener receiveDataListener;

	public SupportIndexShopsDataTask(
			ReceiveDataListener receiveDataListener, Activity act) {
		this.activity = act;
		this.receiveDataListener = receiveDataListener;

	}

	@Override
	protected void onPreExecute() {
	}

	// Loads the sponsor shop list and caches the raw result in the preferences
	@Override
	protected Object doInBackground(final Object... args) {

		try {

			result_data = sp.getSupportIndexShopsLogo();

			// Property 0 of the SOAP reply carries the JSON array text. It is saved before
			// parsing, so the preference is updated even when parsing then fails.
			String DataResult = result_data.getProperty(0).toString();
			Util.setPreferance(activity, "sponcer",
					DataResult);

			// getArrayList returns null on bad JSON instead of throwing, so exception stays unset
			// and the listener receives onExceptionFormSupportIndex(null).
			ArrayList<HashMap<String, String>> sponcerList = getArrayList(DataResult);
			return sponcerList;

		} catch (Exception e) {

			this.exception = e;

			return null;
		}
	}

	/**
	 * Builds one map per array element. Malformed text, a non-object element or a missing key
	 * makes the whole call return null rather than a partial list. "[]" gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> getArrayList(
			String dataResult) {

		try {

			Log.i("DataResult index sponcer", dataResult);

			ArrayList<HashMap<String, String>> sponcerList = new ArrayList<HashMap<String, String>>();

			JSONArray jarr = new JSONArray(dataResult);

			for (int i = 0; i < jarr.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject shop = jarr.getJSONObject(i);

				map.put("Shop_ID", shop.getString("Shop_ID"));
				map.put("Shop_Name", shop.getString("Shop_Name"));
				map.put("Shop_Logo", shop.getString("Shop_Logo"));

				sponcerList.add(map);
			}

			return sponcerList;

		} catch (Exception e) {
			return null;
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		// Null here means either a caught exception or a parse failure in getArrayList.
		if (result != null) {
			receiveDataListener.onResultFormSupportIndexTask(result);

		} else {

			receiveDataListener.onExceptionFormSupportIndex(exception);
		}

	}

}
