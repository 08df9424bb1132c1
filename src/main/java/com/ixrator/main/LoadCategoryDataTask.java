/*
 * Downloads the shop category tree from the SOAP service in the background, saves each level to
 * the local database, and hands the top-level categories to a listener. The first call returns the
 * top-level categories as a JSON array, and each one is stored and turned into a map. Next, one
 * call per category fetches its subcategories, and a further call fetches children for each
 * subcategory whose HaveChild is "YES". Requests run one after another, so 4 categories cost 1 + 4
 * calls plus one per subcategory with children.
 */
package com.ixrator.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoadCategoryDataTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Holds the failure that made doInBackground return null, for onPostExecute to pass to
	 * onException.
	 */
	private Exception exception;
	public Soap_Webservice sp  = new Soap_Webservice();
	
	ReceiveDataListener receiveDataListener;
	Activity activity;
	DataBase db;
	
	private SoapObject result_data;
	private SoapObject result_sub_data;
	private SoapObject result_sub_child_data;

	public LoadCategoryDataTask(ReceiveDataListener receiveDataListener, Activity activity) {
		
		this.activity = activity; 
		this.receiveDataListener = receiveDataListener;
	}

	protected void onPreExecute() {

	}

	protected Object doInBackground(Object... parameters) {

		ArrayList<HashMap<String, String>> list_Categoty = new ArrayList<HashMap<String, String>>();

		try {
			
			db = new DataBase(activity);
		    db.open();
			
			result_data = sp.ShopCategory();

			 Log.i("result ShopCategory", String.valueOf( result_data));
			// If the reply has no properties, both loops are skipped and an empty list is
			// delivered as a success.
			if (result_data.getPropertyCount() > 0) {

				String DataResult = result_data.getProperty("return")
						.toString();
				

				try {

					JSONArray jarr = new JSONArray(DataResult);
					int cateCount = jarr.length();
					for (int i = 0; i < jarr.length(); i++) {
						
						publishProgress(String.valueOf((i+1)),String.valueOf((jarr.length())));
						
					   HashMap<String, String> map = new HashMap<String, String>();
						JSONObject c = jarr.getJSONObject(i);

						String Cat_Icon = "";

						// icon name without its 4-character file extension
						int catelength = c.getString("Cat_Icon").length();
						// A nonempty name shorter than 4 characters makes substring throw, so the
						// outer catch returns null and onException is called.
						if (catelength > 0) {
							Cat_Icon = c.getString("Cat_Icon").substring(0,
									catelength - 4);
						}

						// Looks up the drawable by the stripped name, e.g. "shoes.png" becomes
						// "shoes". getIdentifier returns 0 when no such drawable exists, and that
						// 0 is stored as Cat_GROUPICON.
						int resourceId = activity.getResources()
								.getIdentifier(Cat_Icon, "drawable",
										activity.getPackageName());

						db.InsertCategory(c.getString("Cat_ID"),c.getString("Cat_Name")
								, Cat_Icon);

						map.put("Cat_GROUPNAME", c.getString("Cat_Name"));
						map.put("Cat_GROUPID", c.getString("Cat_ID"));
						map.put("Cat_GROUPICON", String.valueOf(resourceId));
						map.put("Cat_GROUPCHECK", "TRUE");
						

						list_Categoty.add(map);

					}
					
				
				
				// cateCount comes from the first array, so this pass visits each stored category
				// in the same order.
				for(int j = 0 ; j < cateCount ; j++ ){
					
					String Cat_ID = list_Categoty.get(j).get("Cat_GROUPID");
					
					Log.i("Cate",Cat_ID+":"+list_Categoty.get(j).get("Cat_GROUPNAME"));
					result_sub_data = sp.ShopSubCategory(Cat_ID);

					if (result_sub_data.getPropertyCount() > 0) {

						String DataSubResult = result_sub_data.getProperty("return")
									.toString();

							JSONArray jarr2 = new JSONArray(DataSubResult);

							for (int k = 0; k < jarr2.length(); k++) {
								JSONObject c = jarr2.getJSONObject(k);

								String SubCat_Icon = "";

								int Sublength = c.getString("Cat_Icon").length();
								if (Sublength > 0) {
									SubCat_Icon = c.getString("Cat_Icon").substring(0,
											Sublength - 4);
								}
								
								String chk_sub = "TRUE";
								String SubCat_ID = c.getString("Cat_ID");
								
								Log.i("SubCat",SubCat_ID+":"+c.getString("Cat_Name"));
								db.InsertSubCategory(SubCat_ID
										, Cat_ID,c.getString("Cat_Name")
										, SubCat_Icon,chk_sub,c.getString("HaveChild"));
								
								
							
								
							if(c.getString("HaveChild").equals("YES"))
							{
									
									result_sub_child_data =  sp.ShopSubChildCategory(c.getString("Cat_ID"));
									    
								  if (result_sub_child_data.getPropertyCount() > 0) {
									  
										String DataChildResult = result_sub_child_data.getProperty("return")
													.toString();

											JSONArray jarr3 = new JSONArray(DataChildResult);

											for (int l = 0; l < jarr3.length(); l++) {
												JSONObject c1 = jarr3.getJSONObject(l);

												String Child_Icon = "";

												int Childlength = c1.getString("Cat_Icon").length();
												if (Childlength > 0) {
													Child_Icon = c1.getString("Cat_Icon").substring(0,
															Childlength - 4);
												}
												
												String chk_child = "FALSE";
												// chk_sub is always "TRUE" here, so every child is
												// stored as checked.
												if(chk_sub.equals("TRUE"))
													chk_child = "TRUE"; 
												
												
												Log.i("SubCat child ",c1.getString("Cat_ID")+":"+c1.getString("Cat_Name"));
											     
												 db.InsertSubCategoryChild(c1.getString("Cat_ID"), SubCat_ID, Cat_ID,
														  c1.getString("Cat_Name"), Child_Icon, chk_child);
											}
								    }

							}
									

								}
							}
						}

				} catch (JSONException e) {
					// A malformed JSON reply at any level stops the whole load and reports
					// failure.
					exception = e;
					Log.e("exception.",exception.getMessage());
					return null;

				}

			}

		} catch (Exception e) {
			exception = e;

			Log.e("exception..","" + exception.getMessage());
			return null;
		}
		
		db.open();
		
		return list_Categoty;
	}

	protected void onProgressUpdate(Object... values){

	}
	
	protected void onPostExecute(Object result) {
		// A null result only comes from a failure path, since success returns the list even when
		// it is empty.
		if (result != null) {
			receiveDataListener.onResultFormTask(result);
		} else {
			receiveDataListener.onException(exception);
		}
	}

	/**
	 * Callbacks run on the main thread from onPostExecute, and onResultFormTask receives the
	 * ArrayList of category maps.
	 */
	public interface ReceiveDataListener {
		public void onResultFormTask(Object result);
        public void onUpdateTask(String values);
		public void onException(Exception exception);
	}

}
