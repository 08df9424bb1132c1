/*
 * Fetches one of three shop lists from a SOAP web service on a background thread, records each
 * shop in the local shop database, and hands the filtered list back on the UI thread. The caller
 * passes the list type ("near", "new" or "promotion") and a category id, plus latitude and
 * longitude as Doubles for "near". doInBackground parses the JSON array returned as the first SOAP
 * property into one string map per shop. It marks each shop with "1" or "0" from the database's
 * update check and keeps only shops in the chosen category. onPostExecute calls the listener's
 * success or failure method depending on whether a list came back.
 */
package com.ixrator.ui.listshop;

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

public class LoadShopDataTask extends AsyncTask<Object, Object, Object> {

	Activity activity;
	
	public LoadShopDataTask(ReceiveDataListener receiveDataListener, Activity activity){
		this.activity = activity;
		this.receiveDataListener = receiveDataListener;
	}

	/**
	 * Values written under the "Shop_Mark" key of each shop map: UPDATE when the stored record
	 * fails the update check, NOT_UPDATE otherwise or when the shop was only just inserted.
	 */
	static final String UPDATE     = "1";
	static final String NOT_UPDATE = "0";
	
	ReceiveDataListener receiveDataListener;
	
	public interface ReceiveDataListener {
		public void onResultFormTask(Object result);
		public void onException(Exception result);
	}
	
	@Override
	protected void onPreExecute() {

	}

	/**
	 * Set only in the catch block and read in onPostExecute, which runs after doInBackground, so
	 * it carries the failure across threads.
	 */
	private Exception exception;
	SoapObject  result_data;
	DataBaseShop  db;
	/**
	 * A selected category equal to this id turns the category filter off, so every shop is kept.
	 */
	private String allCategoryId = "0";
	
	
    public Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Expects params[0] as the type and params[1] as the category id, both Strings, and for "near"
	 * params[2] and params[3] as Double latitude and longitude; wrong types throw
	 * ClassCastException, which is caught. Returns the list, which may be empty, or null on any
	 * exception. Any type other than the three known ones also leaves the list null, so the caller
	 * gets onException with a null exception.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		
		try {
			
			String type = (String)params[0];
			String selectCategory = (String)params[1];
			String DataResult;
			
	        Log.i("DataResult", type);
			ArrayList<HashMap<String, String>> alist = null;
			// The database is opened and its table created before any branch runs, because every
			// branch checks and inserts shop rows per item.
			db         = new DataBaseShop(activity);     
	        db.open();
	        db.createTable();
			
	        if(type.equals("near")) {
	        	
	        	Double Lat_Me = (Double)params[2];
	        	Double Lon_Me = (Double)params[3];
	            
	        	/// รอผลจาก webservice
	        	result_data =  sp.ShopNear(String.valueOf(Lat_Me), String.valueOf(Lon_Me));
	            DataResult = result_data.getProperty(0).toString();
	            Log.i("DataResult", DataResult);
	            
	            /// อ่านข้อมูลจาก JSON
	            alist = new ArrayList<HashMap<String, String>>();
	            // The service answer is a JSON array string; a missing key in any element makes
	            // getString throw JSONException, which ends the whole task through the catch
	            // block.
	            JSONArray jarr =new JSONArray(DataResult);
	            for (int index = 0; index < jarr.length(); index++) {
	                HashMap<String, String> map = new HashMap<String, String>();
	                JSONObject c = jarr.getJSONObject(index);            
	                
	                
	                map.put("Shop_ID", c.getString("Shop_ID"));
	                map.put("Shop_Name", c.getString("Shop_Name"));
	                map.put("Shop_Phone", c.getString("Shop_Phone"));
	                map.put("Shop_OpenClose", c.getString("Shop_OpenClose"));
	                map.put("Shop_Rate", c.getString("Shop_Rate"));
	                map.put("Shop_Logo", c.getString("Shop_Logo"));
	                map.put("Shop_Reserve", c.getString("Shop_Reserve"));
	                map.put("Shop_HavePromotion", c.getString("Shop_HavePromotion"));
	                map.put("Shop_NearBTS", c.getString("Shop_NearBTS"));
	                map.put("Shop_Access", c.getString("Shop_Access"));
	                map.put("Shop_Distance", c.getString("Shop_Distance"));
	                map.put("Shop_LastUpdate", c.getString("Shop_LastUpdate"));
	                
	                /// ตรวจสอบว่ข้อมูลนี้เคยเก็บไว้ในมือถือน่ายัง ถ้ายังให้เก็บข้อมูลเบื้องต้นไว้
	                if(db.checkShopData(c.getString("Shop_ID"))) {
	                	insertShop(c.getString("Shop_ID"), c.getString("Shop_Name"), c.getString("Shop_Logo"),c.getString("Shop_LastUpdate"));
	                } else {
	                	/// ตรวจสอบข้อมูลที่ถูกเก็บไว้ว่ามีการ update ข้อมูลหรือยัง
	                	map.put("Shop_Mark", checkUpdateShop(c.getString("Shop_ID"), c.getString("Shop_LastUpdate")));
	                }
	                
	                
	                // Database work above happens for every shop, but only shops in the chosen
	                // category are returned. For example, with selectCategory "3" a shop whose
	                // Shop_Category is "3" is kept and one with "5" is dropped; with "0" both are
	                // kept.
	                if(selectCategory.equals(c.getString("Shop_Category"))|| selectCategory.equals(allCategoryId)) {
	                	alist.add(map);
	                }
	            } 	            
	        } else if(type.equals("new")) {
	            
	        	// Same parsing as the "near" branch, but it reads Shop_Rank instead of Shop_Rate
	        	// and has no Shop_Distance.
	        	result_data =  sp.getNewShops();
	            DataResult = result_data.getProperty(0).toString();
	            Log.i("DataResult", DataResult);
	            
	            alist = new ArrayList<HashMap<String, String>>();
	            JSONArray jarr =new JSONArray(DataResult);
	            for (int index = 0; index < jarr.length(); index++) {
	                HashMap<String, String> map = new HashMap<String, String>();
	                JSONObject c = jarr.getJSONObject(index);

	                
	                map.put("Shop_ID", c.getString("Shop_ID"));
	                map.put("Shop_Name", c.getString("Shop_Name"));
	                map.put("Shop_Phone", c.getString("Shop_Phone"));
	                map.put("Shop_OpenClose", c.getString("Shop_OpenClose"));
	                map.put("Shop_Rank", c.getString("Shop_Rank"));
	                map.put("Shop_Logo", c.getString("Shop_Logo"));
	                map.put("Shop_Reserve", c.getString("Shop_Reserve"));
	                map.put("Shop_HavePromotion", c.getString("Shop_HavePromotion"));
	                map.put("Shop_NearBTS", c.getString("Shop_NearBTS"));
	                map.put("Shop_Access", c.getString("Shop_Access"));
	                map.put("Shop_LastUpdate", c.getString("Shop_LastUpdate"));
	                
	                // A shop inserted here is marked NOT_UPDATE because its stored stamp was just
	                // taken from this same response.
	                if(db.checkShopData(c.getString("Shop_ID"))) { 
	                	
	                	map.put("Shop_Mark", NOT_UPDATE);
	                	insertShop(c.getString("Shop_ID"), c.getString("Shop_Name"), c.getString("Shop_Logo"),c.getString("Shop_LastUpdate"));
	                } else {
	                	map.put("Shop_Mark", checkUpdateShop(c.getString("Shop_ID"), c.getString("Shop_LastUpdate")));
	                }
	                if(selectCategory.equals(c.getString("Shop_Category"))|| selectCategory.equals(allCategoryId)) {
	                	alist.add(map);
	                }

	            }
	            
	            
	        } else if(type.equals("promotion")) {
	        	
	        	// The promotion list adds Coupon_Title and leaves out phone and opening hours; the
	        	// database handling and category filter are the same as in the other branches.
	        	result_data =  sp.getPromotionShops();
	            DataResult = result_data.getProperty(0).toString();
	            Log.i("DataResult", DataResult);
	            
	            alist = new ArrayList<HashMap<String, String>>();
	            JSONArray jarr =new JSONArray(DataResult);
	            for (int index = 0; index < jarr.length(); index++) {
	                HashMap<String, String> map = new HashMap<String, String>();
	                JSONObject c = jarr.getJSONObject(index);
	
	                
	                map.put("Shop_ID", c.getString("Shop_ID"));
	                map.put("Shop_Name", c.getString("Shop_Name"));
	                map.put("Shop_Rank", c.getString("Shop_Rank"));
	                map.put("Shop_Logo", c.getString("Shop_Logo"));
	                map.put("Shop_Reserve", c.getString("Shop_Reserve"));
	                map.put("Shop_NearBTS", c.getString("Shop_NearBTS"));
	                map.put("Coupon_Title", c.getString("Coupon_Title"));
	                map.put("Shop_LastUpdate", c.getString("Shop_LastUpdate"));
	                map.put("Shop_Reserve", c.getString("Shop_Reserve"));
	                map.put("Shop_Access", c.getString("Shop_Access"));
	                map.put("Shop_HavePromotion", c.getString("Shop_HavePromotion"));

	                if(db.checkShopData(c.getString("Shop_ID"))) {
	                	
	                	map.put("Shop_Mark", NOT_UPDATE);
	                	insertShop(c.getString("Shop_ID"), c.getString("Shop_Name"), c.getString("Shop_Logo"),c.getString("Shop_LastUpdate"));
	                } else {
	                	map.put("Shop_Mark", checkUpdateShop(c.getString("Shop_ID"), c.getString("Shop_LastUpdate")));
	                }
	                if(selectCategory.equals(c.getString("Shop_Category"))|| selectCategory.equals(allCategoryId)) {
	                	alist.add(map);
	                }
	            }
	            
	        }
	        
	        // Reached only when no exception was thrown.
	        db.close();

			return alist;

		} catch (Exception e) {
			this.exception = e;

			Log.e("exception", "" + e.getMessage());
			return null;
		}
		
	}

	/**
	 * Runs on the UI thread. A non-null result means success even when the list is empty; null
	 * always means failure.
	 */
	@Override
	protected void onPostExecute(Object result) {
		
		
		if(result != null){
			receiveDataListener.onResultFormTask(result);
		} else {
			receiveDataListener.onException(exception);
		}
		
	}
	
    /**
     * Stores only the id, name, last-update stamp and logo; every other column argument is an
     * empty string.
     */
    private void insertShop(final String Shop_ID, final String Shop_Name, final String Shop_Logo, final String Shop_update) {
           db.InsertShop(Shop_ID, Shop_Name, "", Shop_update, Shop_Logo, "", "", "");
    }
    
    /**
     * Turns the database's boolean check for this id and stamp into the "1" or "0" flag stored
     * under Shop_Mark.
     */
    private String checkUpdateShop(String Shop_ID, String Shop_update) {
    	if(db.checkUpdateShop(Shop_ID, Shop_update)) {
    		return UPDATE;
    	}
    	return NOT_UPDATE;
    }
    
}
