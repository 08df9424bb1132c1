/*
 * Downloads a three-level category tree from a SOAP service and stores every level in a local
 * database. Each top-level category is inserted first. Its subcategories are then requested and
 * inserted, and the children of each subcategory whose HaveChild flag is "YES" are requested and
 * inserted last. Parent IDs are passed down so that each row records its ancestors. Each response
 * carries a JSON array string in its "return" property. JSON, IO and XML parsing errors are
 * printed and end the load.
 */
package com.ixrator.classes;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ClassLoadCategory {

	/**
	 * A single SOAP client serves the requests at all three levels.
	 */
	Soap_Webservice sp = new Soap_Webservice();
	JSONArray jarr;
	/**
	 * These three fields hold only the latest response for each level and are overwritten on every
	 * loop pass.
	 */
	private SoapObject result_data;
	private SoapObject result_sub_data;
	private SoapObject result_sub_child_data;
	
	public void loadCategory(Context context){
        try {
        	
			// An IOException or XmlPullParserException from this call is caught below and stops
			// the whole load.
			result_data = sp.ShopCategory();
            Log.i("result_data", String.valueOf(result_data));
            DataBase db = new DataBase(context);
        	db.open();
            // The database is filled and closed only when the response has properties; an empty
            // response inserts nothing.
            if(result_data.getPropertyCount() > 0){
            		
            		String DataResult= result_data.getProperty("return").toString();
            		
            		// Each element needs Cat_ID, Cat_Name and Cat_Icon. A missing key throws
            		// JSONException, which ends the load, but rows inserted before it stay in the
            		// database.
            		jarr = new JSONArray(DataResult);
         		  for(int i=0;i<jarr.length();i++){
        			 JSONObject c = jarr.getJSONObject(i);
        			 // For example, "shoe.png" has length 8, so substring(0, 4) gives "shoe". An
        			 // icon name shorter than four characters makes substring throw, and none of
        			 // the handlers below catches that exception.
        			 int length =  c.getString("Cat_Icon").length();
        			 // strip the four-character file extension from the icon name
        			String Cat_Icon =  c.getString("Cat_Icon").substring(0, length-4);
	        		 db.InsertCategory(c.getString("Cat_ID"), c.getString("Cat_Name"), Cat_Icon);
	        		 
	        		 //============= sub category ===============================
	        		 result_sub_data = sp.ShopSubCategory(c.getString("Cat_ID"));
	                 Log.i("DataSubResult", String.valueOf(result_sub_data));
	                 if(result_sub_data.getPropertyCount() > 0){
	                 		
	                 		String DataSubResult= result_sub_data.getProperty("return").toString();
	                 		JSONArray jarr2 = new JSONArray(DataSubResult);
	                 		for(int j=0;j<jarr2.length();j++){
	              			 JSONObject c2 = jarr2.getJSONObject(j);
	              			 int Sublength =  c2.getString("Cat_Icon").length();
	             			 String SubCat_Icon =  c2.getString("Cat_Icon").substring(0, Sublength-4);
	             			 // Stores the subcategory's own ID, its parent category's ID, the
	             			 // trimmed icon, the literal "FALSE" and the HaveChild value as
	             			 // received.
	             			 db.InsertSubCategory(c2.getString("Cat_ID"), c.getString("Cat_ID"), c2.getString("Cat_Name"), SubCat_Icon,"FALSE",c2.getString("HaveChild"));
	                		 
	                		 //============= sub category child ===============================
	                		 if(c2.getString("HaveChild").equals("YES")){
	                		 result_sub_child_data = sp.ShopSubChildCategory(c2.getString("Cat_ID"));
	                         Log.i("DataChildResult", String.valueOf(result_sub_child_data));
	                         if(result_sub_child_data.getPropertyCount() > 0){
	                         		
	                         		String DataChildResult= result_sub_child_data.getProperty("return").toString();
	                         		JSONArray jarr3 = new JSONArray(DataChildResult);
	                         		for(int k=0;k<jarr3.length();k++){
	                      			 JSONObject c3 = jarr3.getJSONObject(k);
	                      			 int Childlength =  c3.getString("Cat_Icon").length();
	                     			 String Child_Icon =  c3.getString("Cat_Icon").substring(0, Childlength-4);
	                     			// Each child row carries three IDs: its own, its subcategory's
	                     			// and its top-level category's.
	                     			db.InsertSubCategoryChild(c3.getString("Cat_ID"), c2.getString("Cat_ID"), c.getString("Cat_ID"), c3.getString("Cat_Name"), Child_Icon,"FALSE");
	                         		}
	                         }
	                		 }
	                		 //============= sub category child ===============================
	              			       
	                 		}
	                 }
	                 //============= sub category ===============================
	        		 
        		 }
        		 // Closes the database only after all three levels have been written.
        		 db.close();
			}
        } catch (JSONException e) {
			// The error is only printed, and the method returns normally, so the caller gets no
			// signal that the load failed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
