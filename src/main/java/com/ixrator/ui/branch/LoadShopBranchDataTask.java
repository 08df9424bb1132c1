/*
 * Fetches a shop's branch list from a SOAP service off the UI thread and turns it into a list of
 * string maps. doInBackground takes the shop ID as its first parameter, reads property 0 of the
 * reply as a JSON array, and copies eight fields of each element into a HashMap. onPostExecute
 * then hands either that list or the caught exception to the ReceiveDataListener given to the
 * constructor.
 */
package com.ixrator.ui.branch;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.db.DataBaseShop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoadShopBranchDataTask extends AsyncTask<Object, Object, Object> {
	public Soap_Webservice sp = new Soap_Webservice();
	DataBaseShop db ;
	Activity activity;

	private Exception exception;
	SoapObject result_data;

	/**
	 * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
	 */
	public interface ReceiveDataListener {
		public void onResultFormTask(Object object);

		public void onException(Exception exception);
	}
	ReceiveDataListener receiveDataListener;
	public LoadShopBranchDataTask(ReceiveDataListener receiveDataListener, Activity activity) {
		this.activity = activity;
		this.receiveDataListener = receiveDataListener;

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		try{
			String Shop_ID = (String) params[0];
			String userID = AndroidApp.userID;
			// The reply's first property must be JSON array text, or the JSONArray constructor
			// throws and the whole load fails.
			String DataResult = sp.ShopBranch_List(Shop_ID).getProperty(0).toString();
			Log.i("DataResult LoadShopBranch",DataResult);
			
			ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
			JSONArray jarr = new JSONArray(DataResult);
			for(int i=0;i<jarr.length();i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject c = jarr.getJSONObject(i); 
				// getString throws when a key is absent, so one incomplete element fails the whole
				// load rather than being skipped.
				map.put("Shop_ID",c.getString("Shop_ID"));
				map.put("Shop_Name",c.getString("Shop_Name"));
				map.put("Shop_Long",c.getString("Shop_Long"));
				map.put("Shop_Lat",c.getString("Shop_Lat"));
				map.put("Shop_Phone",c.getString("Shop_Phone"));
				map.put("Shop_Address",c.getString("Shop_Address"));
				map.put("Shop_OpenClose",c.getString("Shop_OpenClose"));
				map.put("Shop_NearBTS",c.getString("Shop_NearBTS"));
				

				listData.add(map);
			}

			
			return listData;
		}
		catch(Exception e) {
			// Kept in a field because onPostExecute receives only the null result and must still
			// pass the cause on.
			exception = e;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// An empty JSON array still yields a non-null empty list, so it goes to onResultFormTask,
		// not onException.
		if(result != null) {
			receiveDataListener.onResultFormTask(result);
		} else {
			receiveDataListener.onException(exception);
		}

	}
}
