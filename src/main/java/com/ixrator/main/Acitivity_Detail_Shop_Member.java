/*
 * Shows one shop member's details and its comments, and lets the user rate it once. onCreate reads
 * Mem_Id from the local DataBase and Shop_ID from the launching intent, wires the buttons, and
 * starts DataLoadTask behind a progress dialog. DataLoadTask fills the name, rate and map marker,
 * then starts DataLoadComemntTask, which builds the comment list through ListAdapter and sizes the
 * ListView. The tasks share the activity fields result_data, strException and dialog. onResume
 * reloads only the comments, and only when the static upDateComment flag reads "YES".
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Acitivity_Detail_Shop_Member extends FragmentActivity {	
	DataBase db;
	String Mem_Id;
	String Shop_ID = "";
	GoogleMap Gmap;
	JSONArray shop_info;
	JSONArray shop_comment;
	/**
	 * Single SOAP client shared by all three tasks.
	 */
	private Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	TextView txt_shopName;
	TextView txt_rate;
	/**
	 * Empty until DataLoadTask reads ShopMem_CanRate, so a tap on the rate button before the
	 * details arrive does nothing.
	 */
	String Shop_CanRate = "";
	Button btn_Rate;
	Button btn_Route;
	ListView listViewComment;	
	private ListAdapter listAdapter;	
	ScrollView scrollView1;
	/**
	 * Hands the comment fetch outcome from doInBackground to onPostExecute as "OK" or "NO".
	 */
	String strException;
	ArrayList<HashMap<String, String>> listCommentData;
	Double Lat_Shop,Lon_Shop;
	String ShopName;
	/**
	 * One dialog field is shared by the load and vote tasks; each later show replaces the
	 * reference that the matching task dismisses.
	 */
	ProgressDialog dialog;
	int rate = 0;
	/**
	 * Static and public so other code can ask for a comment refresh; checked in onResume.
	 */
	public static String upDateComment;
	HorizontalScrollView  myHScrollView ;
     private AdView adView;
     /**
      * Removes the ad view's children and destroys it before the activity itself is torn down.
      */
     @Override
   public void onDestroy() {
 	  if (adView != null) {
 	      adView.removeAllViews();
 	      adView.destroy();
 	    }
	super.onDestroy();
	 }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_member_detail);
		// Reset on every create so the onResume that follows does not start a second comment load
		// alongside the one DataLoadTask chains.
		upDateComment ="NO";
	   	  adView = (AdView)this.findViewById(R.id.adView);
	        adView.loadAd(new AdRequest());
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int width = displayMetrics.widthPixels;
	    db = new DataBase(this);
	    db.open();
	    // The member id is read once here and reused by every service call on this screen.
	    Mem_Id = db.ShowUserID();
	    db.close();
	    // getExtras() is null when the intent carries no extras, so the caller must supply a
	    // Shop_ID extra or this line throws.
	    Shop_ID = getIntent().getExtras().getString("Shop_ID");
	    myHScrollView= (HorizontalScrollView) findViewById(R.id.myHScrollView);
	    SupportMapFragment mySupportMapFragment=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_canvas);
	    Gmap =mySupportMapFragment.getMap();
	    UiSettings mUiSettings = Gmap.getUiSettings();
	    mUiSettings.setZoomControlsEnabled(false);
		setText();
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		txt_shopName =  (TextView) findViewById(R.id.txt_shopName);
	    txt_rate =  (TextView) findViewById(R.id.txt_rate);
		listViewComment = (ListView) findViewById(R.id.listView1);	
		btn_Route = (Button) findViewById(R.id.btn_Route);
		Button btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setText(AndroidApp.txt_comment);
		btn_Route.setText(AndroidApp.txt_route);
		btn_Rate =  (Button) findViewById(R.id.btn_Rate);
		btn_Rate.setBackgroundResource(R.drawable.btn_rate);
		Button btn_map = (Button) findViewById(R.id.btn_map);		 
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Acitivity_Detail_Shop_Member.this, Activity_Home.class);
				// With CLEAR_TOP, an Activity_Home already on the back stack is brought forward
				// and the activities above it, this one included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				startActivity(intent);
			}
		});	
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These statics must be set before the start, since Activity_Map is given no
				// extras.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType ="Me";
				Intent intent = new Intent(Acitivity_Detail_Shop_Member.this, Activity_Map.class);
				startActivity(intent);
			}
		});
		 LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
			img_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				finish();
				}
			});
		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Acitivity_Detail_Shop_Member.this, Activity_Add_Comment_ShopMember.class);
				intent.putExtra("Shop_ID", Shop_ID);
				startActivity(intent);
			}
		});		
		btn_Rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "YES" starts a vote; the value is "" before the details load and "NO" after
				// a vote.
				if(Shop_CanRate.equals("YES")) {
					dialog = ProgressDialog.show(Acitivity_Detail_Shop_Member.this, "", "Loading...", true);
					VoteRateTask task =new VoteRateTask();
					task.execute();	
				}				
			}
		});
		btn_Route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(Acitivity_Detail_Shop_Member.this,Activity_Map_Route.class);
				intent.putExtra("Name", ShopName);
				// Lat_Shop and Lon_Shop are Double objects, so before the details load
				// String.valueOf gives the text "null".
				intent.putExtra("ShopLat", String.valueOf(Lat_Shop));
				intent.putExtra("ShopLon", String.valueOf(Lon_Shop));
				startActivity(intent);
			}
		});
		// Dismissed in DataLoadTask.onPostExecute on both its success and failure paths.
		dialog = ProgressDialog.show(Acitivity_Detail_Shop_Member.this, "", "Loading...", true);
		DataLoadTask task = new DataLoadTask();
		task.execute();
	}
	@Override
    protected void onResume() {
        super.onResume();        
        // onResume also runs right after onCreate, when the flag is still "NO", so the first
        // comment load comes only from DataLoadTask.
        if(upDateComment.equals("YES")){       
        	DataLoadComemntTask task  = new DataLoadComemntTask();
    		task.execute();
        }
        
    }
	
	
	
	
	/**
	 * Shows a full-screen popup whose scan button starts the scanner intent with request code 0
	 * and then closes the popup; the other button only closes it.
	 */
	private void PopupQR() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    	View popupView = inflater.inflate(R.layout.popup_use_card, null);
    	final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	LinearLayout linear = (LinearLayout) popupView.findViewById(R.id.popup);
    	linear.setBackgroundResource(R.drawable.popup);
    	
    	TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
		Button btn_use = (Button) popupView.findViewById(R.id.btn_use);
    	Button btn_not_use = (Button) popupView.findViewById(R.id.btn_not_use);
    	
    	btn_use.setText(AndroidApp.txt_scan);
		btn_not_use.setText(AndroidApp.txt_cancel);
		txt_warn1.setText("Please Sacn QR Code for Keep point");
		
    	btn_use.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent("com.ixrator.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			}
		});
    	btn_not_use.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}
	
	
	private void setListHeight() {
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// Gives each comment a fixed 110 dp rather than measuring rows: at density 2.0, px is 220,
		// and 5 comments make the list 1100 px tall. An empty list gets height 0.
		int px = (int) (110 * displaymetrics.density);
		// The cast requires the ListView's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listViewComment.getLayoutParams();
		int height = listCommentData.size() * px  ;
		lp.height = height;
		listViewComment.setLayoutParams(lp);
	}
	
	/**
	 * Blocks on the network, so it must run off the UI thread. It returns null on an IOException,
	 * and decodeStream also yields null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {

        try { 
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
	}
	
    /**
     * PNG is lossless, so the quality value 100 is ignored; returns null when compressing throws,
     * for example on a null bitmap.
     */
    public String BitMapToString(Bitmap bitmap){
        String  temp = null;
        try{
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
              byte [] b = baos.toByteArray();
              temp = Base64.encodeToString(b, Base64.DEFAULT);
        }catch(Exception e){
              e.printStackTrace();
        }
        return temp;
  }
	private void setText() {
		TextView lbl_comment = (TextView) findViewById(R.id.lbl_comment);
		lbl_comment.setText(AndroidApp.txt_comment);
	}
	
	class DataLoadComemntTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... arg0) {
			try {
				 // Overwrites the shared result_data, the same field DataLoadTask writes.
				 result_data =  sp.LoadMemberComment(Shop_ID);
				 // Property 0 of the SOAP reply holds the comments as JSON array text.
				 String DataResult = result_data.getProperty(0).toString();
				 Log.i("shop_comment", DataResult);
				 shop_comment = new JSONArray(DataResult);
				 strException = "OK";
			} catch (IOException e) {
				strException = "NO";
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				strException = "NO";				
				e.printStackTrace();
			} catch (JSONException e) {
				strException = "NO";
				e.printStackTrace();				
			}
			// The return value is unused; success travels through strException.
			return "";
		}
		@Override
		protected void onPostExecute(String res) {			
			try {
				if(strException.equals("OK")){
					// A fresh list on each load, so a reload from onResume replaces the old
					// comments instead of adding to them.
					listCommentData = new ArrayList<HashMap<String, String>>();
					if(shop_comment.length() > 0){					
						for (int i = 0; i < shop_comment.length(); i++)
						 {
							 HashMap<String, String> map_comment = new HashMap<String, String>();
				             JSONObject json = shop_comment.getJSONObject(i);	            	            
				             map_comment.put("Emo_Path",json.getString("Emo_Path"));
				             map_comment.put("Comment_Detail",json.getString("Comment_Detail"));		            
				             map_comment.put("Mem_Username",json.getString("Mem_Username"));
				             map_comment.put("Comment_Date",json.getString("Comment_Date"));
				             listCommentData.add(map_comment);
						}
					}
				    // A new adapter is built per load, not a refresh of the old one.
				    listAdapter =new ListAdapter(Acitivity_Detail_Shop_Member.this, listCommentData);
					listViewComment.setAdapter(listAdapter);		
					// Scrolls the outer view to the top before the list is resized.
					scrollView1.smoothScrollTo(0, 0);
					setListHeight();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
	}
    /**
     * Fetches shop details for this member. On a fetch or parse error shop_info is not replaced,
     * and onPostExecute fails at getJSONObject(0) when it is still null or empty; it then closes
     * the loading dialog and says so.
     */
    class DataLoadTask extends AsyncTask<String, String, String>{		
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			try {
				 result_data =  sp.ShopMemberDetail(Mem_Id,Shop_ID);
				 String DataResult = result_data.getProperty(0).toString();
				 Log.i("DataResult", DataResult);
				 // shop_info is assigned only when the reply parses, so a failed fetch leaves it
				 // as it was.
				 shop_info = new JSONArray(DataResult);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String res) {
			try {
				// Only the first element of the array is used.
				JSONObject c = shop_info.getJSONObject(0);
				ShopName = c.getString("ShopMem_Name");
				txt_shopName.setText(ShopName);				
				// A non-numeric rate throws NumberFormatException, which falls to the general
				// catch below.
				rate = Integer.parseInt(c.getString("ShopMem_Rate"));
				
				
				txt_rate.setText(String.valueOf(rate));
				Shop_CanRate = (c.getString("ShopMem_CanRate"));
				Lat_Shop = Double.parseDouble(c.getString("ShopMem_Lat"));
				Lon_Shop = Double.parseDouble(c.getString("ShopMem_Lon"));
				
				// Centers on the shop at zoom 15, then drops a red marker at the same point.
				Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat_Shop, Lon_Shop),15));
				Gmap.addMarker(new MarkerOptions()
				 		.position(new LatLng(Lat_Shop, Lon_Shop))
			            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				dialog.dismiss();
				// Any other value keeps the drawable set in onCreate.
				if(Shop_CanRate.equals("YES")){
					btn_Rate.setBackgroundResource(R.drawable.btn_unrate);
				}else if(Shop_CanRate.equals("NO")){
					btn_Rate.setBackgroundResource(R.drawable.btn_rate);
				}				
				// Comments load only after the details succeed; a failure above leaves the comment
				// list empty.
				DataLoadComemntTask task  = new DataLoadComemntTask();
				task.execute();	
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Util.displayToastFromResource(Acitivity_Detail_Shop_Member.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				Log.e("Error", String.valueOf(e));
			}catch(Exception e){
				dialog.dismiss();
				Util.displayToastFromResource(Acitivity_Detail_Shop_Member.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
			}
		
		}
	}
	/**
	 * Binds each comment map to a row view, reusing recycled rows through ViewHolder.
	 */
	public class ListAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<HashMap<String, String>> listData;
        private LayoutInflater mInflater;
        private com.ixrator.main.ImageLoader imageLoader; 
        public ListAdapter(Activity a, ArrayList<HashMap<String, String>> listData) 
        {
        	this.activity = a;
            this.listData = listData;
            // Uses the outer activity's inflater service; the passed activity is kept only for
            // ImageLoader calls.
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            imageLoader = new com.ixrator.main.ImageLoader(getApplicationContext());
        }
        @Override
        public int getCount() 
        {
            return listData.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) 
        { 
            return position;
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {        	
            // A null convertView means a new row: inflate it and cache its child views in a holder
            // stored as its tag; otherwise reuse the cached holder.
            if (convertView == null)
            {
            	holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_list_item_comment, null);
                holder.img_profile = (ImageView)convertView.findViewById(R.id.img_profile);
                holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
				holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
				holder.txt_user = (TextView) convertView.findViewById(R.id.txt_user);
				holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);			
                convertView.setTag(holder);
            } 
            else{
                holder = (ViewHolder) convertView.getTag();
            }           
            // The empty listener makes every row clickable while doing nothing on a tap.
            convertView.setOnClickListener(new View.OnClickListener() {   			
				@Override
				public void onClick(View v) {
				}
			});
               holder.txt_user.setText(listData.get(position).get("Mem_Username"));
               holder.txt_date.setText(listData.get(position).get("Comment_Date"));
               holder.txt_comment.setText(listData.get(position).get("Comment_Detail"));
               // Tags the image view with this row's path before the loader is asked to fill it.
               holder.img_profile.setTag(listData.get(position).get("Emo_Path"));
              
               imageLoader.DisplayImage(listData.get(position).get("Emo_Path"), activity, holder.img_profile);  
            return convertView;
        }
       /**
        * One holder field is shared by all getView calls and reassigned on each, so it is only
        * valid inside the current call.
        */
       ViewHolder holder;
        class ViewHolder {
        	TextView txt_comment ;
    		TextView txt_user;
    		TextView txt_date;
    		ImageView img_profile;
    		RelativeLayout layout;
    		int id;
        }
    }
	
	/**
	 * Sends one rating for this member and shop. Once the service has answered, onPostExecute
	 * applies the change locally whatever it returned. It raises the shown rate by one and sets
	 * Shop_CanRate to "NO", so further taps do nothing until the details are loaded again. A failed
	 * call or an unreadable reply changes nothing and is told to the user.
	 */
	class VoteRateTask extends AsyncTask<String, String, String>{      
		@Override
    	protected String doInBackground(String... arg0) {
			try {
				 // The reply is a JSON object whose "Return" value becomes the task result; a
				 // missing key or a failed call falls through to null.
				 String DataResult = sp.AddShopMemberRate(Mem_Id,Shop_ID).getProperty(0).toString();
				 Log.i("DataResult", DataResult);
				 JSONObject c = new JSONObject(DataResult);
					String Result = (c.getString("Return"));
					String Message = (c.getString("Message"));
					return Result;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// null marks failure for onPostExecute.
			return null;
    	}
		@Override   
    	protected void onPostExecute(String res) {
			// Dismisses first so the dialog closes on both paths.
			dialog.dismiss();
			if (res == null) {
				Util.displayToastFromResource(Acitivity_Detail_Shop_Member.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			// Adds one locally instead of reloading the count: a shown 7 becomes 8.
			rate = rate + 1;
			txt_rate.setText(String.valueOf(rate));
			btn_Rate.setBackgroundResource(R.drawable.btn_rate);
			Shop_CanRate ="NO";
		}
	}
}
