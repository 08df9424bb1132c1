/*
 * Home screen that reads the stored user ID, language and login token into AndroidApp statics,
 * wires each menu image to another screen, and, unless a chat room is stored, starts background
 * SOAP tasks behind a progress dialog. Up to three tasks start from onCreate: upload stored QR
 * scans, register a new login token, and load ads. Each counts itself in callLoadServics before it
 * starts and in countLoadServics when its onPostExecute runs, and the dialog closes when the two
 * are equal. Ads fill three parallel lists that feed a Gallery inside a full-screen popup, and the
 * prev/next buttons move it with synthetic flings.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.classes.sawaddeeClass;
import com.ixrator.ui.listshop.ShopListMainActivity;
import com.ixrator.ui.listshop.ShopLogoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;

public class Activity_Homex extends Activity {

	/**
	 * One SOAP client shared by every task below; each call runs in doInBackground, off the UI
	 * thread.
	 */
	Soap_Webservice soapService = new Soap_Webservice();
	/**
	 * Written in doInBackground and read in onPostExecute; if the call throws, the field keeps its
	 * previous value, which is null the first time.
	 */
	private SoapObject result_data;
	SoapObject result_data_qr, result_data_token;

	ProgressDialog dialog;
	DataBase db;
	/**
	 * Static, so it keeps the last raw ads response across instances; the QR and token tasks
	 * declare their own local DataResult instead.
	 */
	public static String DataResult = "";
	/**
	 * Parallel lists: index i of each describes the same ad, so the gallery click uses
	 * ArrUrl.get(position) for the image at that position.
	 */
	private ArrayList<String> Id = new ArrayList<String>(), 
			PhotoURLS = new ArrayList<String>(),
			ArrUrl = new ArrayList<String>();
	int PicPosition, height = 0;
	Handler HandlerLoadData;

	private Gallery gallery;
	ImageAdapter imageAdapter;
	
	/**
	 * callLoadServics is only incremented in onCreate, and countLoadServics only in onPostExecute.
	 * onPostExecute is posted to the main thread, so it cannot run before onCreate returns, and
	 * the total is final before any task reports.
	 */
	int callLoadServics = 0, countLoadServics = 0;

	/**
	 * Category codes are passed to ShopLogoActivity as the "Category" string extra; the
	 * colon-separated lists are subcategory IDs.
	 */
	private String
		MODE_SHOPPING_BEAUTY = "8",
		SUBCAT_SHOPPING = "12:9:10:11:13", 
		MODE_EATING_DRINKING = "4",
		SUBCAT_EATING = "14:17:18:16:15", 
		MODE_ENTERTRIANMENT = "5",
		SUBCAT_ENTERTRIANMEN = "27:26:22:20:29:23:21:25:28", 
		MODE_SHOW = "Map";
	
	/**
	 * Static, so the values outlive this instance and can be read after the next screen starts;
	 * the life button sets both.
	 */
	static Boolean formHomePage = true;
	static String Category;
	/**
	 * Base speed for the synthetic flings in motionNext and motionPrev.
	 */
	float maxFlingVelocity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		dialog = new ProgressDialog(this);
		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		
		// Wipes the whole "Register" preferences file on every creation of this screen.
		clearprofile();

		ValueHolder valueHolder = ValueHolder.getSingletonObject();
				
		db = new DataBase(this);
		// Stays open for the life of the activity, because the task callbacks write to it; it is
		// closed in onDestroy.
		db.open();

		db.droptableTmpUser();

		// Copied into statics so the background tasks can read the user ID and token without
		// touching the database from another thread.
		AndroidApp.userID = db.ShowUserID();
		AndroidApp.AppLanguage = db.ShowLanguages();
		AndroidApp.tokenLogin = db.getTokenLogin();
		
		// Only log whether a token exists, never the token itself
		Log.i("get token form DB:", (AndroidApp.tokenLogin == null || AndroidApp.tokenLogin.equals("")) ? "empty" : "present");

		ImageView img_activity_promotion = (ImageView) findViewById(R.id.img_activity_promotion);
		
		ImageView img_activity_scan_qr = (ImageView) findViewById(R.id.imageView10);
		ImageView img_activity_Coupon =  (ImageView) findViewById(R.id.imageView1);
		
		ImageView img_ranking = (ImageView) findViewById(R.id.img_ranking);
		ImageView img_entertrain = (ImageView) findViewById(R.id.img_entertrain);
		ImageView img_eat_drink = (ImageView) findViewById(R.id.img_eat_drink);
		ImageView img_shopping = (ImageView) findViewById(R.id.img_shopping);
		ImageView img_life = (ImageView) findViewById(R.id.img_life);
		ImageView img_activity_map = (ImageView) findViewById(R.id.img_activity_map);
		ImageView img_ixrator_bangkok =  (ImageView) findViewById(R.id.img_ixrator_bangkok);
		ImageView img_setting =  (ImageView) findViewById(R.id.img_setting);
		
		img_activity_scan_qr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Implicit intent: it starts whatever activity handles this action string, asking
				// for QR-only scanning through the SCAN_MODE extra.
				Intent intent = new Intent(
						"com.ixrator.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivity(intent);

			}
		});
		
		img_ranking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this,ShopListMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
				startActivity(intent);
			}		

		});	
		
		img_activity_Coupon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent(Activity_Homex.this,Activity_MyRoom.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
				startActivity(intent);
			}		

		});	
		
		img_activity_promotion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(Activity_Homex.this,Activity_List_News.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
				startActivity(intent);

			}
		});
		
		img_activity_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this, Activity_Map_Share.class);
				// Clears the static subcategory filter so the shared map opens without the filter
				// left by an earlier screen.
				Activity_Map.SubCategory = "";
				startActivity(intent);
			}
		});

		img_eat_drink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this, ShopLogoActivity.class);
				intent.putExtra("Category", MODE_EATING_DRINKING);
				
				startActivity(intent);
			}

		});

		img_shopping.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this, ShopLogoActivity.class);
				intent.putExtra("Category", MODE_SHOPPING_BEAUTY);			
				
				startActivity(intent);				

			}
		});

		img_life.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this,
						Activity_Map_Select_Catagory.class);
				// This entry passes its category through statics rather than intent extras, so all
				// four are set before startActivity.
				Category = "6";
				Activity_Map.SearchModeShow = MODE_SHOW;
				formHomePage = true;
				Activity_Map.SubCategory = "30:31:32:40:42:41:39:33:38";
				startActivity(intent);
			}
		});

		img_entertrain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this, ShopLogoActivity.class);
				intent.putExtra("Category", MODE_ENTERTRIANMENT);				
				
				startActivity(intent);
			}
		});
		
		img_ixrator_bangkok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this,Activity_IxratorBangkok_Main.class);
				startActivity(intent);
			}
		});
		
		img_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Homex.this, Activity_Setting.class	);
				startActivity(intent);
			}
		});

		// With a stored chat room name, it goes straight to chat, and no dialog or task is
		// started.
		String Group_Chat_Name = db.ShowRoomChat();
		if (!Group_Chat_Name.equals("")) {

			Intent in = new Intent(this, Activity_Chat.class);
			startActivity(in);

		} else { // no create room chat

			dialog.setMessage("Loading . . .");
			dialog.show();
			
			// Returns "" when no scans are stored, and then no upload task is counted or started.
			String tempQR = checkQR();
			if(!tempQR.equals("")){	
				// Each counter increment happens before execute, so the total is complete before
				// any callback compares against it.
				callLoadServics++;
				dialog.setMessage("Update Shop scan to server . . .");
				new UpdateQRTask().execute(tempQR);	
			}
			
			if (AndroidApp.tokenLogin == null || AndroidApp.tokenLogin.equals("")) {
				callLoadServics++;
				// The new token is held only in the static until the server confirms it;
				// UpdateTokenLoginTask writes it to the database on success.
				AndroidApp.tokenLogin = Util.getTokenLogin();
				new UpdateTokenLoginTask().execute();	
			}
			
			// The flag lives on the singleton and is cleared after the first load, so later
			// creations of this screen skip the ads while the process lives.
			if (valueHolder.LoadAds) {
				callLoadServics++;
				// Set Loading Ads
				new DataLoadTask().execute();
				valueHolder.LoadAds=false;
			}					
			
			// With no task started, no onPostExecute would ever dismiss the dialog, so it is
			// closed here.
			if(callLoadServics==0) dialog.dismiss();
			
			
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("Home Menu :", "AppLanguage:" + AndroidApp.AppLanguage);
		Log.e("Home Menu :", "userID:" + AndroidApp.userID);
		// Runs on every return to this screen, not just on creation.
		sawaddeeClass.checkParameterApp(this);

	}
	
	/**
	 * Joins the QR column of every stored row with ':'; rows "A", "B", "C" give "A:B:C", and an
	 * empty cursor gives "".
	 */
	private String checkQR(){
		Cursor c = db.getListQR();		
		String listQR = "";
		int i = 0;	
		
		if(c.getCount() > 0){
			if (c.moveToFirst()) {
			  do{
				if(i==0){
					// The first row sets the string and later rows add a ':' prefix, so the result
					// has no leading separator.
					listQR = c.getString(c.getColumnIndex("QR"));
				}else{
					listQR += ":"+c.getString(c.getColumnIndex("QR"));
				}
				i++;
			  } while (c.moveToNext());		
			}
			Log.i("QR list", listQR);
		}
		else {
			listQR = "";
		}
		
		return listQR;			
	}

	private void PopupAds() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View vwPopupMenuView = inflater.inflate(R.layout.popup_goto_shop, null);

		// ##################### Set up popup ###########################
		final PopupWindow popup;
		// The popup covers the whole screen; it is built each time ads arrive with at least one
		// entry.
		popup = new PopupWindow(vwPopupMenuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		LinearLayout popupLayout = (LinearLayout) vwPopupMenuView.findViewById(R.id.popup);

		ImageView btn_ads_prev = (ImageView) vwPopupMenuView.findViewById(R.id.btn_ads_prev);
		ImageView btn_ads_next = (ImageView) vwPopupMenuView.findViewById(R.id.btn_ads_next);
		ImageView btn_close = (ImageView) vwPopupMenuView.findViewById(R.id.btn_close);
		
		height = popupLayout.getHeight();

		// ===================================GALLERY ====================================

		gallery = (android.widget.Gallery) vwPopupMenuView
				.findViewById(R.id.Gallery);

		// Opens the ad's link with ACTION_VIEW. Any exception, such as a position beyond ArrUrl or
		// no app to handle the URI, closes the popup instead of crashing.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					String UrlBuff = ArrUrl.get(position);
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(UrlBuff));
					Activity_Homex.this.startActivity(it);
				} catch (Exception e) {
					popup.dismiss();
				}

			}

		});
		PicPosition = 0;
		// Its pending callbacks are removed in onDestroy.
		HandlerLoadData = new Handler();
		// ########################button########################
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				popup.dismiss();

			}
		});

		btn_ads_prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				motionPrev();
			}
		});

		btn_ads_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				motionNext();
			}
		});

		// Anchored to the decor view and centred; the popup is dismissed only by the close button
		// or a failed ad click.
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}
	
	 
	  /**
	   * Fakes a swipe by building a down and an up event at the same point and passing them to
	   * Gallery.onFling. A negative x velocity flings left, which shows the next item; with
	   * maxFlingVelocity 8000, the speed is 8000/4 + 8000/10 = 2800, sent as -2800.
	   */
	  private void motionNext() {
	        MotionEvent e1 = MotionEvent.obtain(
	          SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
	       MotionEvent e2 = MotionEvent.obtain(
	          SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
	       Log.i("Gallery e2.getX()", String.valueOf(e2.getX()));
	       gallery.onFling(e1, e2, -1 * (maxFlingVelocity/4 + maxFlingVelocity / 10), 0);
	   }
	   
	   /**
	    * Mirror of motionNext with a positive velocity, which flings right to the previous item.
	    */
	   private void motionPrev() {
	        MotionEvent e1 = MotionEvent.obtain(
	          SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
	       MotionEvent e2 = MotionEvent.obtain(
	          SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
	       gallery.onFling(e1, e2, maxFlingVelocity/4 + maxFlingVelocity / 10, 0);
	   }

	/**
	 * clear then commit removes every key, and commit writes them synchronously before returning.
	 */
	private void clearprofile() {
		SharedPreferences pref = getSharedPreferences("Register", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}


	@Override
	protected void onDestroy() {
		// The handler exists only after PopupAds has run, so it is null when no ads were shown.
		if (HandlerLoadData != null)
			HandlerLoadData.removeCallbacksAndMessages(null);
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event, with repeat count 0, sets the static exit flag and finishes;
		// repeated events and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handled = true;
			AndroidApp.exitApp = true;
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Adapter over the ad image URLs: the count comes from the image list, item and ID are just
	 * the position, and rows are recycled through a ViewHolder stored in the view's tag.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<String> mImage;
		public ArrayList<String> mUrl;
		public ArrayList<String> mID;
		private LayoutInflater inflater = null;
		public ImageLoaderAds ImageLoaderAds;

		// Constructor
		public ImageAdapter(Activity activity, ArrayList<String> ID,
				ArrayList<String> Image, ArrayList<String> urls) {
			this.activity = activity;
			this.mImage = Image;
			this.mUrl = urls;
			this.mID = ID;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageLoaderAds = new ImageLoaderAds(activity.getApplicationContext());

		}

		// ==============================================================================================

		@Override
		public int getCount() {
			return mImage.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			View vi = convertView;
			// A new row is inflated and its holder attached only when there is no recycled view;
			// otherwise the holder comes back from the tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.adsview_item, null);

				holder = new ViewHolder();

				holder.image = (ImageView) vi.findViewById(R.id.GalleryView);
				holder.layout_img = (LinearLayout) vi.findViewById(R.id.layout_img);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Sizes come from the screen on every call. For a 1080x1920 screen, padding is 1080/8
			// = 135, the row is 1080x1440 (1920 - 480), and the image is 945x1440.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int mheight = displaymetrics.heightPixels;
			int mwidth = displaymetrics.widthPixels;
			int padding = mwidth / 8;
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(mwidth, mheight - (mheight / 4));
			LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(mwidth - padding, mheight - (mheight / 4));
			
			holder.layout_img.setLayoutParams(lParams);
			holder.image.setLayoutParams(iParams);

			// The view is tagged with its URL before the loader is asked to fill it.
			holder.image.setTag(mImage.get(position));
			ImageLoaderAds.DisplayImage(mImage.get(position), activity, holder.image);

			return vi;
		}

		public class ViewHolder {

			public ImageView image;
			LinearLayout layout_img;

		}
	}

	// ==================================DATALOAD
	// CLASS==========================================

	class DataLoadTask extends AsyncTask<String, String, String> {

		/**
		 * The ads response is only stored here. Exceptions are swallowed and null is returned, so
		 * all parsing and UI work happens in onPostExecute.
		 */
		protected String doInBackground(String... urls) {

			try {

				result_data = soapService.AdsList();
				Log.i("result_data", String.valueOf(result_data));
			} catch (Exception e1) {

			}
			return null;
		}

		protected void onPostExecute(String photoURL) {
			
			try {
				// Counted before anything can throw, so a failed or null response still counts
				// toward closing the dialog.
				countLoadServics++;
				
				DataResult = result_data.getProperty("return").toString();
				Log.i("DataResult", DataResult);

				// Peeks at the first JSON value to tell a list of ads (an array) from a status
				// object.
				Object json = new JSONTokener(DataResult).nextValue();

				if (json instanceof JSONArray) {
					JSONArray jarr = new JSONArray(DataResult);

					if (jarr.length() > 0) {																				
						
						// Must run before setAdapter below, because PopupAds is what assigns the
						// gallery field.
						PopupAds();
						for (int i = 0; i < jarr.length(); i++) {

							JSONObject iArr = jarr.getJSONObject(i);

							// The ID is just the index as a string, for example "0", "1", "2" for
							// three ads.
							Id.add(String.valueOf(i));
							ArrUrl.add(iArr.getString("Ads_Link"));
							PhotoURLS.add(iArr.getString("Ads_Path"));

						}

						imageAdapter = new ImageAdapter(Activity_Homex.this,
								Activity_Homex.this.Id,
								Activity_Homex.this.PhotoURLS,
								Activity_Homex.this.ArrUrl);

						gallery.setAdapter(imageAdapter);
						
						
					}

				}
				
				else if (json instanceof JSONObject) {
					JSONObject resultJson = new JSONObject(DataResult);
					if (resultJson.getString("Return").equals("False")) {
						
				       }
					
				}
			} catch (Exception e) {				

			}
			
			Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
			// Only the callback whose count reaches the total closes the dialog, whichever task
			// finishes last.
			if(countLoadServics == callLoadServics){
				dialog.dismiss();
			}
		}
	}

	// =============================================================================================
	class UpdateQRTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays "" when the call throws, and onPostExecute then skips parsing and shows no
			// alert.
			String DataResult = "";

			try {
				// Sends the user ID and the colon-joined list from checkQR.
				result_data_qr = soapService.ScanQROffline(AndroidApp.userID,params[0]);
				DataResult = result_data_qr.getProperty(0).toString();				

			} catch (Exception e) {
				
			}
			return DataResult;
		}

		protected void onPostExecute(String result) {
			
			countLoadServics++;
			Log.i("QR DataResult", result);
			
			if(!result.equals("")){
				try {
					String title;
					
					JSONObject resultJson = new JSONObject(result);										
					
					// The match is case-sensitive on the string "true". Only on success is the
					// temp QR table emptied, so failed scans stay stored and are sent again on the
					// next start.
					if (resultJson.getString("Return").equals("true")) {
						title = "Update QR Code success";
						Log.i("QR list", "update success");
						db.droptableTempQR();
						
					} else {
						title = "Sorry! Cannot update QR Code.";						
					}
					
					// Shows the server's Message under a success or failure title.
					new AlertDialog.Builder(Activity_Homex.this)
					.setTitle(title)
					.setMessage(resultJson.getString("Message"))
					.setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();					
				}
				catch (Exception e){}				
			}
			
			Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
			if(countLoadServics == callLoadServics){
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Registers the token generated in onCreate with the server. Only a "true" Return saves it, so
	 * if it is not confirmed the database keeps its empty value and the next onCreate generates
	 * and sends a new one.
	 */
	class UpdateTokenLoginTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";

			try {
				result_data_token = soapService.addTokenLogin(AndroidApp.userID,AndroidApp.tokenLogin);
				DataResult = result_data_token.getProperty(0).toString();				

			} catch (Exception e) {
				
			}
			return DataResult;
		}

		protected void onPostExecute(String result) {
			
			countLoadServics++;			
			Log.i("update token DataResult", result);
			
			if(!result.equals("")){
				try {					
					
					JSONObject resultJson = new JSONObject(result);										
					
					if (resultJson.getString("Return").equals("true")) {						
						db.UpdateTokenLogin(AndroidApp.tokenLogin);	
					}
					
				}
				catch (Exception e){}				
			}
			
			Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
			if(countLoadServics == callLoadServics){
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Asks the server whether the stored token is still valid for this user; it follows the same
	 * counter scheme as the other tasks.
	 */
	class CheckTokenLoginTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";

			try {
				result_data_token = soapService.CheckToken(AndroidApp.userID,AndroidApp.tokenLogin);
				DataResult = result_data_token.getProperty(0).toString();				

			} catch (Exception e) {
				
			}
			return DataResult;
		}

		protected void onPostExecute(String result) {
			
			countLoadServics++;			
			Log.i("check token DataResult", result);
			
			if(!result.equals("")){
				try {					
					
					JSONObject resultJson = new JSONObject(result);										
					
					// The match is case-sensitive on "false"; only that value shows the alert, and
					// the logout runs when OK is pressed.
					if (resultJson.getString("Return").equals("false")) {						
						new AlertDialog.Builder(Activity_Homex.this)
							.setTitle("Alert")
							.setMessage("This acoount be use another device. You will  auto logout.!")
							.setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									sawaddeeClass.logout(Activity_Homex.this); 
								}
							}).show(); 
					}
					
				}
				catch (Exception e){}				
			}
			
			Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
			// Counted like the other tasks, so this check only closes the dialog if this task was
			// included in callLoadServics.
			if(countLoadServics == callLoadServics){
				dialog.dismiss();
			}
		}
	}
}
