/*
 * Shows a map screen where the user picks an emo image and a text, then either shares them at
 * their current position or invites checked friends to a new group chat. On resume, when GPS is
 * enabled, the first location fix moves the camera and starts DataLoadTask, which fills the image
 * grid and stores the emo texts in the database, then chains DataLoadFriendTask to fill the friend
 * list. The share and invite buttons both run DataShareTask, whose onPostExecute branches on Mode:
 * share mode drops a marker and offers a social-share popup, while chat mode chains
 * DataSendRequestTask, which opens the chat screen. The tasks share result_data, dialog and the
 * selection fields, and each one reads in onPostExecute what its doInBackground wrote.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Map_Share extends FragmentActivity implements OnInfoWindowClickListener{
	
	/**
	 * Set from the map fragment in onCreate; cleared and given a marker after a successful share.
	 */
	GoogleMap Gmap;
	private LocationManager locationManager;
	
	/**
	 * Stay null until the first location fix in onResume; DataShareTask sends them as strings, so
	 * a share before any fix sends "null".
	 */
	Double Lat_Me,Lon_Me;
	
	/**
	 * jemo holds the image list and jemo_text the text list, both parsed from the SelectEmotion
	 * reply in DataLoadTask.
	 */
	JSONArray jemo,jemo_text;
	/**
	 * URL of the full-size image and the id of the currently chosen emo; DataLoadTask defaults
	 * both to the first emo, and a grid tap replaces them.
	 */
	String Emo_Img,Emo_ID;
	GridView PhoneImageGrid;
	/**
	 * mSelected is the grid position drawn with the highlight; img_w is a quarter of the screen
	 * width and sizes both the grid cells and the strip that holds them.
	 */
	int mSelected,img_w;
	String PathImg;
	DataBase db;
	private ImageAdapter imageAdapter;
	String Mem_ID;
	ArrayList<HashMap<String, String>> listData;
	ArrayList<HashMap<String, String>> listFriend;
	
	ProgressDialog dialog;
	Spinner sp_txtemotion;
	/**
	 * Written by every task's doInBackground and read back in the same task's onPostExecute.
	 */
	SoapObject result_data;
	CheckBox img_checkBox2;

	/**
	 * Mode selects what DataShareTask.onPostExecute does once the emo is saved; each button sets
	 * it just before starting the task.
	 */
	String CHAT_MODE = "C";
	String SHARE_MODE = "S";
	String Mode = SHARE_MODE;
	
	/**
	 * Rebuilt by PrepareData for one text category; it backs the spinner adapter, so both share
	 * the same order.
	 */
	private TextEmoData[] textEmoItems;
	/**
	 * Stays null until the spinner reports a selection; DataShareTask reads its valueData as the
	 * text id to send.
	 */
	private TextEmoData selectedTextEmo = null;
	
	String Emo_Img_android = "";
	Bitmap emoBitmap;
	
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Singleton that receives the 300x300 emo bitmap after a share in share mode.
	 */
	ValueHolder vh = ValueHolder.getSingletonObject();
	

	
	/**
	 * Reads the member id from the local database first, because every service call below sends
	 * Mem_ID.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mp_share);
		
		db = new DataBase(this);
		db.open();
		Mem_ID=db.ShowUserID();
		db.close();
		
		// Base URL prefix that is joined with each emo's image name to build its image URLs.
		PathImg = getResources().getString(R.string.txt_ImgPathEmo);
		
		
		listData = new ArrayList<HashMap<String, String>>();
		listFriend = new ArrayList<HashMap<String, String>>();
	
		// Load Google Map 
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_canvas);
		Gmap = mySupportMapFragment.getMap();
		// Registers this activity for info window clicks, which onInfoWindowClick ignores.
		Gmap.setOnInfoWindowClickListener(this);

		
	
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// For example, a 1080 px wide screen gives img_w = 270, so the strip below is 1080 x 270
		// and each grid column is 270 px.
		img_w = width / 4;
		
		RelativeLayout layout_tab1 = (RelativeLayout) findViewById(R.id.layout_tab1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, img_w);
		lp.addRule(RelativeLayout.BELOW, R.id.top_menu);
		layout_tab1.setLayoutParams(lp);
		
		
		Button btn_Share = (Button) findViewById(R.id.btn_Share);
		btn_Share.setText(AndroidApp.txt_ShareLocation);

		sp_txtemotion = (Spinner) findViewById(R.id.sp_txtemotion);
		PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
		PhoneImageGrid.setColumnWidth(img_w);
		
		//On Click Event
		btn_Share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Mode must be set before the task runs, since onPostExecute branches on it.
				Mode = SHARE_MODE;
				// show a progress dialog
				dialog = ProgressDialog.show(Activity_Map_Share.this, "", "Loading...", true);
				new DataShareTask().execute();
				
			}
			
		});
		
		
		// Starts a group chat with the checked friends; their list loads after the moods.
		listView = (ListView) findViewById(R.id.listView);
		Button btn_Chat = (Button) findViewById(R.id.btn_Chat);
		btn_Chat.setText(AndroidApp.txt_InviteFriend);
		btn_Chat.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Until DataLoadFriendTask has built listAdapter there are no friends to read, so
				// the tap does nothing.
				if (listAdapter == null) return;
				// Fills FriendList_ID before the task chain reaches DataSendRequestTask, which
				// sends it to the service.
				LoadCheck();
				Mode = CHAT_MODE;
				dialog = ProgressDialog.show(Activity_Map_Share.this, "", "Loading...", true);
				new DataShareTask().execute();
			}
		});

		sp_txtemotion.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v,
					int position, long id) {

				// The spinner position indexes textEmoItems directly; this holds because PrepareData
				// builds the adapter from the same array in the same order.
				selectedTextEmo = textEmoItems[position];
				// Only repaints the grid; the chosen text takes effect when DataShareTask reads
				// selectedTextEmo.
				imageAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
			
		});
		
		
		
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);

		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);

		//On Click Event

		btn_menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{ 
				Intent myIntent = new Intent(Activity_Map_Share.this,Activity_Home.class);
				startActivity(myIntent);

			}
		});

		btn_map.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{ 
				Intent myIntent = new Intent(Activity_Map_Share.this,Activity_Map.class);
				startActivity(myIntent);

			}
		});
		
		//onclick back button
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{ 
				finish();
			}
		});	
		
		// Lets onResume register for a location fix and load the data until a chat request has
		// been sent.
		isLoadFinish = false;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	}
	
	String LoadText;
	boolean isLoadFinish = false;
	/**
	 * Set only by alertMessageNoGps, and only to true, so once GPS has been seen enabled it stays
	 * true for this instance.
	 */
	boolean isGPSOpen = false;
	/**
	 * Kept in a field so onPause can unregister the same listener.
	 */
	LocationListener locationListener;

	protected void onResume() {
		super.onResume();
    	
		// Runs first because it is what sets isGPSOpen; with GPS off it shows the settings prompt
		// and nothing is requested on this resume.
		alertMessageNoGps();
		
		// isLoadFinish becomes true only after DataSendRequestTask, so every other resume
		// registers for location again and reloads the emo data; onPause removes the listener.
		if (!isLoadFinish) {
			if (isGPSOpen) {
				// Created here but shown only when the first fix arrives.
				dialog = new ProgressDialog(Activity_Map_Share.this);
				LoadText = "Check My Location...";
				dialog.setMessage(LoadText);

				locationListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						Lat_Me = location.getLatitude();
						Lon_Me = location.getLongitude();

						// Centres the camera on the fix at zoom level 13.
						Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat_Me, Lon_Me), 13)); 
						LoadText = "Loading...";
						dialog.setMessage(LoadText);
						
						// show the dialog
						dialog.show();
						// call AsynTask to perform network operation on separate thread
						new DataLoadTask().execute();
						// Removing the listener after the first fix, from either provider, means
						// one registration starts only one DataLoadTask.
						locationManager.removeUpdates(this);
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}
				};

				// Both providers report at most every 1000 ms with no minimum distance; whichever
				// answers first wins.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// The listener exists only if a resume found GPS enabled, hence the null check.
		if (locationListener != null) locationManager.removeUpdates(locationListener);
	}
	
	private ListAdapter listAdapter;
	ListView listView;
	/**
	 * Colon-joined ids of the checked friends, built by LoadCheck.
	 */
	String FriendList_ID="";
	/**
	 * Room name made by DataSendRequestTask and sent to CreateGroupChat.
	 */
	String CHAT_ROOM="";
	
	/** Collects the IDs of the checked friends into FriendList_ID, separated by ':' */
	private void LoadCheck() {
		
		int count=0;
		// A position counts as checked when it is a key in state; unchecking removes the key, so
		// the stored value is never looked at.
		HashMap<Integer, Boolean> state = listAdapter.state;	
        for(int j=0;j<listAdapter.getCount();j++){
        	
        	if(state.get(j) != null) {
            	HashMap<String, Object> friend = (HashMap<String, Object>) listAdapter.getItem(j);
            	
            	// For example, checked rows 0 and 2 holding Friend_ID "7" and "9" give "7:9"; with
            	// no row checked, count stays 0 and FriendList_ID keeps its previous value.
            	if(count==0) FriendList_ID=friend.get("Friend_ID").toString();
            	else FriendList_ID=FriendList_ID+":"+friend.get("Friend_ID").toString();
            	
            	count++;
            }	
        }
        
	}

	//Show Dialog Alert Message View Share To Social
	private void ShowDialog() {
		   
		// Inflate the popup_alertview.xml
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup fills the screen and is anchored centred on its own inflated layout.
		View layout = layoutInflater.inflate(R.layout.popup_alertview, null);

		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		

		TextView txt_warn1 = (TextView) layout.findViewById(R.id.txt_warn1);

		Button btn_done = (Button) layout.findViewById(R.id.btn_done);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		
		btn_done.setText(AndroidApp.txt_Yes);
		btn_cancel.setText(AndroidApp.txt_cancel);
		
		txt_warn1.setText(AndroidApp.txt_popup_share_emo_social);
		
		btn_done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Activity_Map_Share.this,
						Activity_Share_Emo_Facebook.class);	
				// Passes the full-size image URL of the shared emo to the sharing screen under the
				// key ImagePathUrl.
				myIntent.putExtra("ImagePathUrl", Emo_Img);
				startActivity(myIntent);
				popupWindow.dismiss();
				
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	
	
	// Displaying the popup at the specified location, + offsets

	popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

	}
	
    /**
     * Fills the text spinner with the stored texts of one category, read from the table
     * DataLoadTask writes.
     */
    private void PrepareData(String EmoTextCat_ID) {
    	   db.open();
    	   Cursor cur = db.ShowEmoTextCause(EmoTextCat_ID);
    	   
    	   // Sized to the cursor's row count so each row fills one slot in order; zero rows leave
    	   // the spinner empty.
    	   textEmoItems = new TextEmoData[cur.getCount()];
    	   int i=0;
    	   
    	    if (cur.moveToFirst()) {
    	        do {
    	        	 textEmoItems[i]= new TextEmoData(cur.getString(cur.getColumnIndex("MemEmoTxt_Text")),cur.getString(cur.getColumnIndex("MemEmoTxt_ID")));
    	         i++;
    	        } while (cur.moveToNext());
    	    }
    	    
    	  
    	    db.close();
    	    
    	    // The adapter shows each item's toString, which is its text.
    	    ArrayAdapter<TextEmoData> adapter =new ArrayAdapter<TextEmoData>(this, android.R.layout.simple_spinner_item,textEmoItems);
    	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	    sp_txtemotion.setAdapter(adapter);
		
	}
	/**
	 * Pairs a text shown in the spinner with the MemEmoTxt_ID sent to the service when sharing.
	 */
	class TextEmoData
    {
   
        String TextData ;
        String valueData ;
        public TextEmoData(String TextData,String valueData)
        {
          this.TextData  = TextData ;
          this.valueData  = valueData ;
        }
        public String getTextData()
        {
            return this.TextData  ;
        }
         public String getValueData()
        {
            return this.valueData  ;
        }

        /**
         * ArrayAdapter labels each row with toString, so this is what the spinner displays.
         */
        public String toString()
        {
            return TextData  ;
        }

    }
	



	 /**
	  * Blocking download, so it is called only from doInBackground.
	  */
	 public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url
		                .openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        // Returns null when the connection or read throws IOException;
		        // BitmapFactory.decodeStream also returns null for data it cannot decode.
		        return BitmapFactory.decodeStream(input);
		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
	 }
	
	 
	 @Override
	 public void onInfoWindowClick(Marker marker) {
		
		 
	 }
	
	/**
	 * Saves the chosen emo and text at the current position through the service, then hands over
	 * to share or chat handling depending on Mode.
	 */
	class DataShareTask extends AsyncTask<String, String, String> {   
	    @Override
	    protected String doInBackground(String... parms) {
	      
	    	try{
	    		 Log.i("EMO ID ",Emo_ID);
	    		 Log.i("EMO TEXT ID ",selectedTextEmo.valueData);
	        	
	        	//Retrive Data
	        	result_data  = sp.SaveAndShareEmotion(String.valueOf(Lat_Me), String.valueOf(Lon_Me), Mem_ID, Emo_ID, selectedTextEmo.valueData);
	        	// The reply's return property is a JSON object string carrying Return and Message.
	        	String DataResult = result_data.getProperty("return").toString();
	        	Log.i("return data",DataResult);
	        	
	        	JSONObject c = new JSONObject(DataResult);
	        	Result = c.getString("Return");
	        	Msg = c.getString("Message");
	        	
	        	// Downloaded here, off the main thread, because onPostExecute scales it for the
	        	// marker and for ValueHolder.
	        	emoBitmap = getBitmapFromURL(Emo_Img);

	    	}
	    	catch(Exception ex) {
	    		// no result, so onPostExecute shows "Error" and not the last share's result
	    		Result = null;
	    	}
	            
	        return null;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	try{
	    		
	    		// In chat mode the progress dialog stays open; DataSendRequestTask dismisses it
	    		// when it finishes.
	    		if(Mode.equals(CHAT_MODE)) {
	    			//if chat mode, start send request call
					new DataSendRequestTask().execute();
	    		} else if(Mode.equals(SHARE_MODE)){
	    			//if share mode, show share alert box
	    			dialog.dismiss();
		        	Log.i("Result", Activity_Map_Share.this.Result);
		            // Clears earlier markers, so only the latest share is on the map.
		            Gmap.clear();		
		            //Add Marker and move camera to my location
		        	
		        	vh.bmEmo = Bitmap.createScaledBitmap(emoBitmap, 300, 300, false);
		            // The 100x100 copy becomes the marker icon; the 300x300 copy is stored in
		            // ValueHolder above.
		            Bitmap bm_Share = Bitmap.createScaledBitmap(emoBitmap, 100, 100, false);
		            
		            // The marker is added only when the service answered "True", but the share
		            // popup below is shown either way.
		            if(Activity_Map_Share.this.Result.equals("True")) {
		            	Gmap.addMarker(new MarkerOptions().position(new LatLng(Lat_Me, Lon_Me)).icon(BitmapDescriptorFactory.fromBitmap(bm_Share)).title(selectedTextEmo.TextData));
		            	Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat_Me, Lon_Me), 13));
		            }
				
		        	ShowDialog();
	    		}    
		
	         }catch(Exception ex){
	        	 
	        	 Util.displayToastFromResource(Activity_Map_Share.this,  Toast.LENGTH_LONG, Gravity.CENTER , null, "Error");
	         }
	    }
	}
	
	// retrieve emo data from service
	class DataLoadTask extends AsyncTask<String, String, String> { 

	    @Override
	    protected String doInBackground(String... parms) {
	      
	    	try{
	        	//Retrive Data
	        	result_data  = sp.SelectEmotion(Mem_ID);
	        	Log.i("return data",String.valueOf(result_data));
	        	
	         }catch(Exception ex){
	         
	         }
	            
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	dialog.dismiss();
	    	
	        try{
	        	//Process Data Text
	        	String DataResult = result_data.getProperty("return").toString();
	        	// Expects an object with an emo array of images and an emo_text array of texts.
	        	JSONObject json = new JSONObject(DataResult);
	        	
	        	//Parse JSON to Array
	        	jemo = json.getJSONArray("emo");
	        	Log.i("emo",String.valueOf(jemo));
	        	
	        	HashMap<String, String> map_emo;
	        	// A reload replaces the emo list.
	        	listData.clear();
	            for(int i=0;i<jemo.length();i++){ 
	            	
	            	map_emo = new HashMap<String, String>();
	                JSONObject c = jemo.getJSONObject(i);
	            	
	                map_emo.put("EmoTextCat_ID", c.getString("EmoTextCat_ID"));
	                map_emo.put("Emo_ID", c.getString("Emo_ID"));
	                // For example, an Emo_Img of "smile" gives PathImg + "smile_a.png" here and
	                // PathImg + "smile.png" below.
	                map_emo.put("Emo_Img_android", PathImg+ c.getString("Emo_Img")+"_a.png");
	            	map_emo.put("Emo_Img", PathImg+ c.getString("Emo_Img")+".png");
	            	
		        	// The first emo becomes the default selection, so a share works without
		        	// tapping a cell, and cell 0 is drawn highlighted.
		        	if(i==0) {
		        		mSelected = 0;
		        		Emo_Img_android = PathImg+ c.getString("Emo_Img")+"_a.png";
			        	Emo_Img = PathImg+ c.getString("Emo_Img")+".png";
			        	Emo_ID = c.getString("Emo_ID");
		        	}
	            	
	            	listData.add(map_emo);
	                
	            }
	            
	            //EmoText
	            
	            jemo_text = json.getJSONArray("emo_text");
	        	Log.i("emo_text",String.valueOf(jemo_text));
	        	
	        	db.open();
				
				//Save to Table
	        	db.droptable_Emotext();
				// Each text is stored with its category id, so PrepareData can later read the
				// texts of one category.
				for(int i=0;i<jemo_text.length();i++){ 
	            	
					JSONObject c = jemo_text.getJSONObject(i);
					db.InsertEmoText(c.getString("EmoTextCat_ID"), c.getString("MemEmoTxt_ID"), c.getString("MemEmoTxt_Text"));
		
				}
				
	     		//close database
				db.close();		
	            
	        }catch (Exception e){
	            e.printStackTrace();
	            Util.displayToastFromResource(Activity_Map_Share.this,  Toast.LENGTH_LONG, Gravity.CENTER , null, "Error");
	        }
	       
	        //Prepare Data Text List
	        PrepareData("1");
	        
	        //Display Data
	        imageAdapter = new ImageAdapter(Activity_Map_Share.this,listData);
	        // Replaces any earlier grid adapter with one over the refreshed listData.
	        PhoneImageGrid.setAdapter(imageAdapter);

	        // The friends load under the same dialog, which DataLoadFriendTask dismisses.
	        dialog.show();
	        new DataLoadFriendTask().execute();
	    }
	}
	
	
	/**
	 * Grid of emo images; tapping a cell makes it the selected emo and loads that emo's text
	 * category into the spinner.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		
		ArrayList<String> mData2;
		Activity activity;
		ViewHolder holder;
		public ImageLoader imageLoader; 
		/**
		 * Shadows the activity's field but is given the same list object in the constructor.
		 */
		ArrayList<HashMap<String, String>> listData;


		public ImageAdapter(Activity activity,ArrayList<HashMap<String, String>> list) 
		{
			this.activity = activity;
			listData = list;
			
			// Uses the outer activity's getSystemService rather than the activity argument.
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		    
			
			//Imageloader
	        imageLoader = new ImageLoader(getApplicationContext());
			

		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {

			return listData.get(position);

		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{


			// The click listener is attached only when a cell is first inflated; recycled cells
			// keep it and rely on the image id set below.
			if (convertView == null ) {
				holder = new ViewHolder();
			    convertView = mInflater.inflate(R.layout.gallery_image_profile_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.LayouthumbImage = (LinearLayout) convertView.findViewById(R.id.LayouthumbImage);
				convertView.setTag(holder);
				
				holder.imageview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0)
					{  
						// The cell may have been recycled; getView sets its image's id to its current position.
						int position = arg0.getId();
						mSelected =  position; 
						Emo_Img = listData.get(position).get("Emo_Img");
						Emo_Img_android = listData.get(position).get("Emo_Img_android");
						Emo_ID = listData.get(position).get("Emo_ID");
						
						// Rebuilds the spinner from the texts stored for this emo's category.
						PrepareData(listData.get(position).get("EmoTextCat_ID"));
						
						notifyDataSetChanged();

					}
				});
			      
				
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Compares against mSelected on every bind, so calling notifyDataSetChanged after a
			// tap moves the highlight to the new cell.
			if(position==mSelected)
			{
				holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#CCCCCC"));
				
			}
			else
				holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			
			//Set layout Image image
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w, img_w);
			holder.imageview.setLayoutParams(lp);
			// The id tracks the current position; for example, a cell recycled from position 2 to
			// position 9 reports 9 when tapped.
			holder.imageview.setId(position);
			holder.imageview.setTag(listData.get(position).get("Emo_Img"));
			imageLoader.DisplayImage(listData.get(position).get("Emo_Img"), activity, holder.imageview);     
			
			return convertView;
		}
	}
	
	class ViewHolder {
		LinearLayout LayouthumbImage;
		ImageView imageview;
		int id;
	}
	
	/**
	 * Friend list with one checkbox per row; state records the checked positions, which LoadCheck
	 * turns into ids.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context context;
		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		CheckBox check;
		public Activity activity;
		ViewHolder holder;
		ListView listVpop;
		/**
		 * Keys are row positions, and a key is present only while that row is checked.
		 */
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public ListAdapter(Context c,
				ArrayList<HashMap<String, String>> list) {

			this.List = list;
			context = c;
		}

		public int getCount() {
			return List.size();
		}

		public Object getItem(int position) {
			return List.get(position);
		}
		
		public String getItemData(int position,String word) {
			return List.get(position).get(word);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View vi = convertView;

			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when nothing is recycled; the text and checkbox lookups run on every
			// bind.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.activity_map_select_item, null);
				vi.setTag(holder);

			}
			
			TextView textView = (TextView) vi.findViewById(R.id.textView);
			final CheckBox check = (CheckBox)vi.findViewById(R.id.img_checkBox);
			// The Friend_ID tag is not what LoadCheck reads; it takes the ids through getItem.
			check.setTag(List.get(position).get("Friend_ID"));
			
			textView.setText(List.get(position).get("Mem_Username"));
			textView.setTextColor(Color.parseColor("#F00F0F"));
			
			
			// Tapping anywhere on the row toggles the position in state and mirrors the change on
			// the checkbox.
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			
					if (state.get(position) != null) {
						state.remove(position);
						check.setChecked(false);
						
					} else {
						state.put(position, true);
						check.setChecked(true);
					}
				}
			});

			
			// Set before the setChecked calls below, so those calls write the same value back into
			// state for this position.
			check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
			
						state.put(position, isChecked);
						
					} else {
						state.remove(position);
					}
				}
			});
			
			
			// Recycled rows carry the checkbox state of their previous position, so it is restored
			// from state on each bind.
			if (state.get(position) == null) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}
			
			
			
			return vi;
		}
	}
	

	/**
	 * Sends the current position to the service, then opens the chat screen and finishes, whatever
	 * the call returned.
	 */
	class UpdateLocationTask extends AsyncTask<String, String, String> {   

	    @Override
	    protected String doInBackground(String... parms) {
	        try{
	        	
	        	//Retrive Data
	        	String DataResult  = sp.UpdateMyLocation(Mem_ID, String.valueOf(Lat_Me), String.valueOf(Lon_Me)).getProperty("return").toString();
	        	Log.i("return data",DataResult );
	        	
	         }catch(Exception ex){ }
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        // Expects the shared dialog to have been created before this task runs.
	        dialog.dismiss();
	        
	        Intent myIntent = new Intent(Activity_Map_Share.this,Activity_Chat.class);
			startActivity(myIntent);

			finish();

	    }
	}
	String Result,Msg;
	
	
	/**
	 * Fetches the member's friends and builds the checkbox list that the invite button reads.
	 */
	class DataLoadFriendTask extends AsyncTask<String, String, String> { 

	    @Override
	    protected String doInBackground(String... parms) {
	      
	    	try{
	        	//Retrive Data
	        	result_data  = sp.FriendList(Mem_ID);
	        	Log.i("FriendList",String.valueOf(result_data));
	        	
	         }catch(Exception ex){
	        	 result_data = null;
	         }
	            
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	// Dismisses the dialog that DataLoadTask showed again before starting this task.
	    	dialog.dismiss();
	    	listFriend.clear();
	    	
	    	// The friend adapter is replaced only when the service returned a property; listFriend
	    	// has already been cleared either way. A failed call leaves result_data null.
	    	if(result_data == null) Util.displayToastFromResource(Activity_Map_Share.this,  Toast.LENGTH_LONG, Gravity.CENTER , null, "Error");
	    	else if(result_data.getPropertyCount()>0) {
	    	
	    		String DataResult = result_data.getProperty("return").toString();
	    		
	    		JSONArray jarr;
	            try {

	            	// Expects an array of objects with Friend_ID, Mem_Username and EmoGroup_Img;
	            	// on a parse error the entries read so far stay, and the adapter is still
	            	// built from them.
	            	jarr = new JSONArray(DataResult);
					
	            	for(int i=0;i<jarr.length();i++){ 
	            		
	                    JSONObject c = jarr.getJSONObject(i);
	                    
	                    HashMap<String, String> map = new HashMap<String, String>();
	                    map.put("Friend_ID",c.getString("Friend_ID"));
	                    map.put("Mem_Username",c.getString("Mem_Username"));
	                    map.put("EmoGroup_Img",c.getString("EmoGroup_Img"));	
	                    listFriend.add(map);			
	                    
	                }
					
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
	    		
	    		// A new adapter starts with an empty state map, so every earlier check is dropped.
	    		listAdapter = new ListAdapter(Activity_Map_Share.this,listFriend);
	    		listView.setAdapter(listAdapter);
	    	}


	    }
	}
	
	
	/**
	 * Creates the chat room locally and on the service, then opens the chat screen and closes this
	 * one.
	 */
	class DataSendRequestTask extends AsyncTask<String, String, String> { 
	    @Override
	    protected String doInBackground(String... parms) {
	      
	    	try{
	           	// Resets the local room table so that it holds only the new room.
	           	db.open();	
	           	
	           	db.droptableRoomChat();
				db.createRoomChat();
	     			
	 	      	Calendar c = Calendar.getInstance(); 
				String strDatenew = sdf.format(c.getTime());
	 	      	
				// The name is "RKM", the member id and a 12-digit minute timestamp, so two invites
				// by one member within the same minute produce the same name.
				CHAT_ROOM="RKM"+ Mem_ID +strDatenew;
				Log.i("Mem_ID", Mem_ID);
				Log.i("CHAT_ROOM", CHAT_ROOM);
				db.InsertRoomChat(CHAT_ROOM);
				
				db.close();	
				Log.i("FriendList_ID", FriendList_ID);
				Log.i("CHAT_ROOM2", CHAT_ROOM);
				
				//Create New Group Chat
	        	result_data  = sp.CreateGroupChat(Mem_ID,FriendList_ID,CHAT_ROOM);	
				
	    	}
	    	catch(Exception ex){}
	            
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// Marks loading as done so that a resume before the finish does not register for
	    	// location again.
	    	isLoadFinish = true;
	    	dialog.dismiss();
	    	Intent myIntent = new Intent(Activity_Map_Share.this,Activity_Chat.class);
			startActivity(myIntent);
			Activity_Map_Share.this.finish();
	      
	    }
	}
	
	
	/**
	 * Twelve digits: day, month, four-digit year, hour on a 24-hour clock, and minute.
	 */
	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("ddMMyyyyHHmm");
	
	//If GPS is off
	private void alertMessageNoGps() {
	    
	    // Checks only the GPS provider, even though onResume also registers the network provider.
	    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        String Alert = AndroidApp.txt_enabal_location;
	        String setting  = AndroidApp.txt_setting;
	        
	        String txt_cancel  = AndroidApp.txt_cancel;
	        
	        // Not cancelable, so the user must choose either the settings button or cancel.
	        builder.setMessage(Alert).setCancelable(false).setPositiveButton(setting,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
	                            @SuppressWarnings("unused") final int id) {
	                    	
	                    	// Opens the system location settings; the next onResume checks GPS
	                    	// again.
	                    	startActivity( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                    }
	                });
	        
	        builder.setNegativeButton(txt_cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	               dialog.cancel();
	            }
	        });
	        
	        final AlertDialog alert = builder.create();
	        
	        alert.show();
	       
	    }else {
	    	isGPSOpen = true;
	    }
	    
	}
}
