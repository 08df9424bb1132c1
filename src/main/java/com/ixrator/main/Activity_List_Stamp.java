/*
 * Shows a member's stamp card for one shop as a grid of stamps and coupons, fetched from a SOAP
 * web service whose replies carry JSON text. Each resume builds fresh task objects; on the first
 * load an expiry check runs first and either shows a warning popup, whose OK button runs the
 * accept task and closes the screen, or chains into the shop-info task. The shop-info task fills
 * fields in the background, and its onPostExecute turns them into one map per grid cell, which
 * ImageAdapter renders by status. The tasks share the result_data field and pass most values to
 * the UI thread through instance fields.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.CouponInfo;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.ValueHolder;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_List_Stamp extends BaseActivity {

	// DATA
	ArrayList<CouponInfo> couponList;
	/**
	 * One map per grid cell, keyed "img_Icon" and "status", rebuilt by each successful shop-info
	 * load and handed to ImageAdapter.
	 */
	ArrayList<HashMap<String, Object>> listData;

	private ImageAdapter imageAdapter;
	GridView PhoneImageGrid;
	/**
	 * Set true only after a card with Return "true" has been rendered; until then onResume starts
	 * again from the expiry check, afterwards it reloads only when refreshCoupon is set.
	 */
	private boolean isLoadFinish = false;
	
	// SoapObject
	SoapObject result_data;
	SoapObject result_data2;
	/**
	 * MemberPoint reply, read on the UI thread only when the coupon list is non-empty.
	 */
	SoapObject result_data3;
	// TAG
	private String TAG = "Activity_List_Stamp";
	// ASync
	private DataLoadShopInfoTask  mDataLoadShopInfoTask;
	/**
	 * New instances are made on every onResume, because an AsyncTask object can be executed only
	 * once.
	 */
	private DataLoadAcceptTask  mDataLoadAcceptTask;
	private DataLoadCheckExpTask mDataLoadCheckExpTask;
	//DB
	DataBase db;
	//PopupWindow
	PopupWindow popupWindow;
	// Program
	String TRUE = "true";
	String FALSE = "false";
	// Shop / stamp info
	int Point1;
	int Point2;
	int Point3;
	/**
	 * A fifth of the screen width in pixels, used as the grid column width and cell size; e.g. a
	 * 1080 px wide screen gives 216.
	 */
	int img_w;
	TextView txt_promo;
	String strPromo = "";
	String ReturnAccept = "";
	String Video_play = "";
	String Remain_Day = "";
	/**
	 * Set by the expiry check and shown as the text of the warning popup.
	 */
	String Msg_Warning = "";
	/**
	 * Number of grid cells, parsed as an int when the grid is built.
	 */
	String Stamp_Max = "";
	String Mem_Id = "";
	String Shop_ID = "";
	String Shop_Name = "";
	String Shop_Reserve = "";
	String img_Icon = "";
	String img_Banner = "";
	/**
	 * Stays "0" until a shop-info load finds at least one usable coupon, since the point reply is
	 * parsed only then.
	 */
	String MemberPoints = "0";
	String cardReturn = "";
	String cardMessage = "";
	/**
	 * Shown on btn_noti; reset to zero before each count.
	 */
	int Coupon_CanUse_count = 0;
	// Image.UI
	ImageView img_Logo;
	// Button
	Button btn_noti;
	Button btn_shopdetail;
	Button btn_point;
	// Image loader
	public ImageLoader imageLoader;
	// ProcessDialog
	ProgressDialog dialog;
	// Frame Load
	FrameLayout frameLoading;
	/**
	 * Downloaded on each shop-info load and drawn in every "stamp" cell by the adapter.
	 */
	Bitmap bitmapIcon;
	Bitmap bitmapLogo;
	/**
	 * Shows the expiry warning over the whole screen; tapping OK shows a progress dialog, runs the
	 * accept task and dismisses the popup created here.
	 */
	private void ShowPopup()
	{
		LayoutInflater layoutInflater
		   = (LayoutInflater)getBaseContext()
		   .getSystemService(LAYOUT_INFLATER_SERVICE);  
		      View popupView = layoutInflater.inflate(R.layout.popup_warning, null);  
		                PopupWindow popupWindow = new PopupWindow(
		               popupView, 
		               ViewGroup.LayoutParams.FILL_PARENT,  
                     ViewGroup.LayoutParams.FILL_PARENT);  
		          LinearLayout popupLayout =  
						       (LinearLayout)popupView.findViewById(R.id.popup);
		       Button btn_ok =  
				(Button)popupView.findViewById(R.id.btn_ok);
		       btn_ok.setText(AndroidApp.txt_ok);
				TextView textView1 =  
						(TextView)popupView.findViewById(R.id.textView1);
				textView1.setText(Msg_Warning);
				
				// Back
				popupLayout.setBackgroundResource(R.drawable.popup);
			    // Ok
				btn_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog = ProgressDialog.show(Activity_List_Stamp.this, "", 
			                    "Loading...", true);
						// mDataLoadAcceptTask is the instance made by the latest onResume; the
						// dialog shown just before is dismissed in its onPostExecute or in
						// onPause.
						mDataLoadAcceptTask.execute();
						popupWindow.dismiss();
					}
				});
				
		       popupWindow.showAtLocation(popupView, Gravity.CENTER, 0,0);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypoint);
		isLoadFinish = false;
		
		// The launching intent must carry extras, since getExtras returns null otherwise and the
		// next line would throw.
		Bundle bundle = getIntent().getExtras();
		Shop_ID = bundle.getString("Shop_ID");
		Shop_Name = bundle.getString("Shop_Name");
		Shop_Reserve = bundle.getString("Shop_Reserve");
		
		
		// Load Member
		db = new DataBase(Activity_List_Stamp.this);
		// Only the stored user ID is needed, so the database is closed straight after reading it.
		db.open();
		Mem_Id = db.ShowUserID();
		db.close();
		// Parameter
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;
		img_w = w/5;
		
		// Find Ui
		Button btn_couponfree = (Button)findViewById(R.id.btn_couponfree);
		frameLoading = (FrameLayout)findViewById(R.id.frameLoading);
		TextView txt_shopname = (TextView)findViewById(R.id.txt_shopname);
		txt_shopname.setText(Shop_Name);
		TextView txt_1 = (TextView)findViewById(R.id.txt_1);
		txt_promo = (TextView)findViewById(R.id.txt_promo);
		vh = ValueHolder.getSingletonObject();
		// Texts switch on AppLanguage; any value other than "TH" or "EN" falls to the third set.
		if(AndroidApp.AppLanguage.equals("TH")){
			txt_1.setText("คุณสามารถเลือกใช้คูปองได้ตามคะแนนที่คุณมี");
			btn_couponfree.setText("สิทธิคูปอง");
		}else if(AndroidApp.AppLanguage.equals("EN")){
			txt_1.setText("You can use coupon as you have.");
			btn_couponfree.setText("My coupon");
		}else{
			txt_1.setText("クーポンはあるだけ使えます。");
			btn_couponfree.setText("保有しているクーポン。");
		}
		
		btn_shopdetail = (Button)findViewById(R.id.btn_shopdetail);
		
		btn_shopdetail.setText(AndroidApp.txt_ShopDetail);
		btn_shopdetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Activity_List_Stamp.this, ShopDetail_Activity.class);
				intent.putExtra("Shop_ID", Shop_ID);
				intent.putExtra("Shop_Reserve", Shop_Reserve);
				startActivity(intent);
			}
		});
		btn_noti = (Button)findViewById(R.id.btn_noti);
		btn_point = (Button)findViewById(R.id.btn_point);
		PhoneImageGrid = (GridView)findViewById(R.id.PhoneImageGrid);
		img_Logo = (ImageView)findViewById(R.id.img_Logo);
		// SET UI
		PhoneImageGrid.setColumnWidth(img_w);
		
		
		LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Activity_List_Stamp.this.finish();
			}
		});
		
		Button btn_map = (Button)findViewById(R.id.btn_map);
		Button btn_menu = (Button)findViewById(R.id.btn_menu);
		
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_List_Stamp.this, Activity_Home.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing Activity_Home and closes the
					// activities above it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			}
		});
		// Btn_Map
		btn_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activity_Map reads its mode from these static fields, so they are set before it
				// starts.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_List_Stamp.this, Activity_Map.class);
				startActivity(intent);
			}
		});
		// Btn_CouponFree
		btn_couponfree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Activity_List_Stamp.this, Activity_Select_Coupon.class);
				intent.putExtra("Shop_ID", Shop_ID);
				intent.putExtra("Shop_Name", Shop_Name);
				// Passes the point total as known at click time, which is "0" until a load with
				// coupons has parsed it.
				intent.putExtra("MyPoint", MemberPoints);
				intent.putExtra("Shop_Reserve", Shop_Reserve);
				startActivity(intent);
			}
		});

		
	}
	// Post Load
	@Override
	protected void onResume() {
		super.onResume();
		//ASYNC SHOPINFO
		mDataLoadShopInfoTask = new DataLoadShopInfoTask();	
		// ASYNC ACCEPT
		mDataLoadAcceptTask = new DataLoadAcceptTask();
		// ASYNC DataLoadCheckExpTask
		mDataLoadCheckExpTask = new DataLoadCheckExpTask();
		// The first visit, or any visit before a successful load, starts at the expiry check;
		// later resumes reload the card only when refreshCoupon is set, showing the loading frame
		// meanwhile.
		if(!isLoadFinish)
		{
			mDataLoadCheckExpTask.execute();
		}
		else
		{
			if(refreshCoupon){
				Log.i("refresh","refresh");
				frameLoading.setVisibility(View.VISIBLE);
				mDataLoadShopInfoTask.execute();	
			}
			
		}
		
		Log.i("onResume", "onResume");
		
	}
	
	// async CHeckPlayslot
	class CheckPlaySlotTask extends AsyncTask<String, String, String> {	
  		/**
  		 * Asks MemberPlaySlot for this member and shop and returns the "Video" value of the JSON
  		 * reply, or "" if the call or the parse fails.
  		 */
  		@Override
		protected String doInBackground(String ... arg) {
			String Vedio_Url = "" ;
			// Webservice
			try {
				result_data = sp.MemberPlaySlot(Mem_Id, Shop_ID);
				// Return Info
				String DataResult = result_data.getProperty(0).toString();
				Log.i("PlaySlot",DataResult);
				// Data Get JSON
				
				try {
					JSONObject c = new JSONObject(DataResult);
					
					Vedio_Url= c.getString("Video");
				
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			
			return Vedio_Url;
		}
        	protected void onPostExecute(String Vedio_Url) {
        		if(!Vedio_Url.equals("")){
	    			if (dialog != null) dialog.dismiss();
	    			Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.setDataAndType(Uri.parse(Vedio_Url),"video/*");
	    			startActivity(intent);
        		}
        	}
        
    }
	
		
		// DataLoadAcceptTask
		class DataLoadAcceptTask extends AsyncTask<String, String, String> {	
	  		/**
	  		 * Tells the server the member accepts the expired card; the outcome reaches
	  		 * onPostExecute through ReturnAccept, while the returned string is always "".
	  		 */
	  		@Override
			protected String doInBackground(String ... arg) {
				String result = "";
				// Webservice
				try {
					result_data = sp.StampCardExpireAccept(Shop_ID,Mem_Id);
					// Return Info
					String DataResult = result_data.getProperty(0).toString();
					Log.i(TAG,DataResult);
					try {
						JSONObject c = new JSONObject(DataResult);
						ReturnAccept = c.getString("Return");
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return result;
			}
	        	protected void onPostExecute(String res) {
	        		// onPause has dismissed and cleared the dialog if the user left meanwhile.
	        		if (dialog != null) dialog.dismiss();
	        		
	        		// The screen closes whatever the reply; expireCoupon is set only on a "true"
	        		// answer.
	        		if(ReturnAccept.equals(TRUE)){
	        			  
	        			expireCoupon = true;
	        		}
	        		Activity_List_Stamp.this.finish();
	        		 
	        	}
	        
	    }
		// DataLoadCheckExpTask
		class DataLoadCheckExpTask extends AsyncTask<String, String, String> {	
	  		/**
	  		 * Returns the reply's "Return" value and stores Remain_Day and Message in fields; a
	  		 * failed call or parse returns "".
	  		 */
	  		@Override
			protected String doInBackground(String ... arg) {
				String result = "";
				// Webservice
				try {
					result_data = sp.StampCardExpire(Shop_ID,Mem_Id);
					// Return Info
					String DataResult = result_data.getProperty(0).toString();
					Log.i("StampCardExpire",DataResult);
					try {
						JSONObject c = new JSONObject(DataResult);
						result= c.getString("Return");
						Remain_Day = c.getString("Remain_Day");
						Msg_Warning = c.getString("Message");
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return result;
			}
	        	protected void onPostExecute(String res) {
	        		// Only an exact "false" shows the warning; "true", any other value and the ""
	        		// from a failed call all go on to load the card.
	        		if(res.equals(FALSE))
	        			  
	        		{
	        			
	        			ShowPopup();  
	        		}
	        		else
	        		{
	        			
	        			mDataLoadShopInfoTask.execute();
	        		}
	        		
	        	}
	        
	    }
	

		class DataLoadShopInfoTask extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... arg0) {
				// All results are written to fields and read later in onPostExecute. Every
				// exception is swallowed, so on a failed first load cardReturn stays "" and the screen
				// closes with the server message.
				try{
					// init
					couponList = new ArrayList<CouponInfo>();
					// Webservice
					result_data = sp.StampCardInfo(Shop_ID,Mem_Id);
					// The three calls run in sequence; if one throws, the later calls and all JSON
					// parsing are skipped by the outer catch.
					couponList = sp.Coupon_CanUse(Mem_Id, Shop_ID);
					result_data3 = sp.MemberPoint(Mem_Id, Shop_ID);
					Log.i("StampCardInfo",String.valueOf(result_data));
					// Return Info
					String DataResult = result_data.getProperty(0).toString();
					// Data Get JSON
					
					try {
						JSONObject c = new JSONObject(DataResult);
						img_Banner = c.getString("Stamp_Logo");
						img_Icon = c.getString("StampIcon_Img");
						cardReturn = c.getString("Return");
						cardMessage = c.getString("Message");
						Stamp_Max = c.getString("Stamp_Max");
						Video_play = c.getString("Video");
						Log.i("img_Icon",img_Icon);
						// Logo and icon are downloaded here, off the UI thread, so that
						// onPostExecute and the adapter only draw the decoded bitmaps.
						URL url = new URL(c.getString("Shop_Logo")); 
						bitmapLogo = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						URL url2 = new URL(img_Icon); 
						bitmapIcon = BitmapFactory.decodeStream(url2.openConnection().getInputStream());
						
			} catch (JSONException e) {
				
				e.printStackTrace();
			}

		} catch (Exception e) {
		}
				
				return null;
		}
			protected void onPostExecute(String nl) {
				if(cardReturn.equals(TRUE))
				{
					img_Logo.setImageBitmap(bitmapLogo);
					img_Logo.setAlpha(0.7f);
					// Set GridData
					listData = new ArrayList<HashMap<String, Object>>();
					if(Video_play.equals("")){
						
					}
					// Points and promo text are worked out only when the member has usable
					// coupons; with an empty list MemberPoints keeps its last value.
					if(couponList.size()>0){
						String DataResult3 = result_data3.getProperty("return").toString();
						try {
							JSONObject jobj = new JSONObject(DataResult3);
							MemberPoints = jobj.getString("Point");
							Coupon_CanUse_count = 0;
							List<String> arr = new ArrayList<String>();
							for(int i = 0; i < couponList.size(); i++)
							{
								
								// A coupon counts as usable if its type ID is not "4", or if it is
								// type "4" and the member has enough points; e.g. 7 points with
								// type-"4" coupons worth 5 and 10 plus one coupon of another type
								// gives a count of 2.
								if(Integer.parseInt(MemberPoints) >= 
										Integer.parseInt(couponList.get(i).getCouponPoint()) || !couponList.get(i).getCouponTypeID().equals("4") ) {
									Coupon_CanUse_count++;
								} 	
								
								// Descriptions of type-"4" coupons are gathered for the promo text
								// whatever the member's points.
								if(couponList.get(i).getCouponTypeID().equals("4"))
								{
									arr.add(couponList.get(i).getCouponDesc());
								}
								
							}
							int joinedCount = 0;
							// Joins the descriptions with newlines, the first one replacing
							// strPromo; e.g. "A" and "B" give "A\nB".
							for(String desc : arr) {
								
								if(joinedCount == 0)
								{
									strPromo = desc;
								}else
								{
									strPromo = strPromo+"\n"+desc;
								}
								joinedCount++;
								
								
							}
							txt_promo.setText(strPromo);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// Cells are numbered 1 to Stamp_Max; a cell shows the coupon whose point value
					// equals its number, otherwise a stamp if the member has at least that many
					// points, otherwise nothing. E.g. Stamp_Max 10, 4 points and one coupon worth
					// 5 give stamps in cells 1 to 4, an unusable coupon in cell 5 and empty cells
					// 6 to 10.
					for(int i = 1 ; i <= Integer.parseInt(Stamp_Max); i++)  
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						String couponPosition = putCouponIntoGrid(i);
						// "-1" parses to -1, but the couponPosition.equals("-1") checks come first, so
						// couponList.get(-1) is never reached.
						int pos = Integer.parseInt(couponPosition);
						if(!couponPosition.equals("-1") && Integer.parseInt(couponList.get(pos).getCouponPoint()) <= Integer.parseInt(MemberPoints))
						{
							map.put("img_Icon", couponList.get(pos).getCouponImg());
							map.put("status", "coupon");
						}
						else if(!couponPosition.equals("-1") && Integer.parseInt(couponList.get(pos).getCouponPoint()) > Integer.parseInt(MemberPoints))
						{
							map.put("img_Icon", couponList.get(pos).getCouponImg());
							map.put("status", "coupon_not_use");
							
						}
						else if(i <= Integer.parseInt(MemberPoints)){
							map.put("img_Icon", img_Icon);
							map.put("status", "stamp");
						}
						
						else 		
						{
							map.put("img_Icon", "");
							map.put("status", "");
						}
						listData.add(map);
					}
					btn_noti.setText(String.valueOf(Coupon_CanUse_count));
					btn_point.setText(MemberPoints+" "+AndroidApp.txt_Point);
					// Set GRID
					imageAdapter = new ImageAdapter(Activity_List_Stamp.this, listData);
					PhoneImageGrid.setAdapter(imageAdapter);
					
					// From here on onResume no longer reruns the expiry check.
					isLoadFinish = true;
					frameLoading.setVisibility(View.GONE);
				}
				else
				{
					Activity_List_Stamp.this.finish();
					Toast.makeText(Activity_List_Stamp.this, cardMessage, Toast.LENGTH_LONG).show();
				}
				
			}
	        
	    }
			// Returns the index of the last coupon whose point value equals num, or "-1"
			private String putCouponIntoGrid(int num)
			{
				String position = "-1";
				
				for(int j = 0; j < couponList.size(); j++)
				{
					
					// Points are compared as strings, so a value matches only when written exactly
					// as String.valueOf(num), such as "5" but not "05"; a later match overwrites
					// an earlier one.
					if(couponList.get(j).getCouponPoint().equals(String.valueOf(num)))
					{
						
						position = String.valueOf(j);
						
					}
					
				}
				
				return position;

			}
	/**
	 * Renders the cells of listData by their "status" value, each cell img_w pixels square.
	 */
	public class ImageAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		ViewHolder holder;
		Activity activity;
		ArrayList<String> mData2 ;
		ArrayList<HashMap<String, Object>> listData;
		public ImageAdapter(Activity a, ArrayList<HashMap<String, Object>>  d){
			this.activity = a;
			this.listData = d;
			// The inflater comes from the enclosing activity, and the constructor also replaces
			// the activity's shared imageLoader.
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext());
		}
		
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Convert view retieved were null, so inflate it.
		if (convertView == null) {

        // A new row view is inflated only when none is recycled; its ViewHolder is kept in the
        // view tag so findViewById runs once per row view.
        holder = new ViewHolder();

        convertView = mInflater.inflate(R.layout.stamp_image_item, null);
        holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
        holder.LayouthumbImage = (LinearLayout)convertView.findViewById(R.id.LayouthumbImage);
        convertView.setTag(holder);

      } else {

        holder = (ViewHolder) convertView.getTag();

      }
			
		
		holder.imageview.setId(position);
		holder.imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// SET PARAMETER
		int h = img_w-(img_w/4);
		int w = img_w;
		LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams(h,h);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,w);
		
		holder.LayouthumbImage.setLayoutParams(lp);
		
		// Stamp cells show the shared downloaded icon at the smaller size, empty cells show the
		// translucent drawable as a full-size image, and coupon cells load their own image URL
		// through imageLoader, dimmed to 0.6 alpha when the member lacks the points.
		if(listData.get(position).get("status").equals("stamp")){
			holder.imageview.setLayoutParams(lp_icon);
			holder.imageview.setImageBitmap(bitmapIcon);
			holder.LayouthumbImage.setBackgroundResource(R.drawable.bg_white_alpha);
		}else if(listData.get(position).get("status").equals("")){
			holder.imageview.setImageResource(R.drawable.bg_white_alpha);
			holder.imageview.setLayoutParams(lp);
		}else if(listData.get(position).get("status").equals("coupon")){
			imageLoader.DisplayImage(listData.get(position).get("img_Icon").toString(), activity, holder.imageview);
			holder.imageview.setLayoutParams(lp);
			holder.LayouthumbImage.setBackgroundResource(R.drawable.bg_grid);
		}else if(listData.get(position).get("status").equals("coupon_not_use")){
			imageLoader.DisplayImage(listData.get(position).get("img_Icon").toString(), activity, holder.imageview);
			holder.imageview.setLayoutParams(lp);
			holder.imageview.setAlpha(0.6f);
			holder.LayouthumbImage.setBackgroundResource(R.drawable.bg_grid);
		}
		
		
		// The tag holds the cell's image URL: "" for empty cells and the stamp icon URL for stamp
		// cells.
		holder.imageview.setTag(listData.get(position).get("img_Icon").toString());
		
		return convertView;

		}

	}

	
	/**
	 * Per-row views cached in each row's tag by getView.
	 */
	class ViewHolder {
		ImageView imageview;
		LinearLayout LayouthumbImage;
		int id;
	}
	@Override
	protected void onPause() {
		// Clearing the field after dismissing lets a task finishing later skip its own dismiss.
		if (dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
		super.onPause();
	}

	
}
