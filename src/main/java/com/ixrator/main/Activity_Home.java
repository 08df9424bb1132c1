/*
 * Runs the app's home screen: on creation it clears the Register preferences, opens the local
 * databases, loads the user ID, language and login token into AndroidApp, and wires the menu tiles
 * to their screens. Unless a stored chat room sends the user straight to Activity_Chat, it shows a
 * progress dialog and starts background tasks that upload queued QR scans and register a login
 * token, and once the grid is built it may start a profile load. callLoadServics counts the steps
 * started and countLoadServics the steps finished, and the step that makes them equal dismisses
 * the dialog. The grid mixes fixed category tiles with sponsor shops, built by setMenuCategory
 * from online data or a cached preference and drawn by ImageAdapter. Each resume refreshes the
 * menu labels and resyncs coupon notifications into the launcher badge.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.classes.sawaddeeClass;
import com.ixrator.db.DataBaseShop;
import com.ixrator.home.SupportIndexShopsDataTask;
import com.ixrator.profile.Activity_Profile;
import com.ixrator.ui.listshop.ShopListMainActivity;
import com.ixrator.ui.listshop.ShopLogoActivity;
import com.ixrator.ui.shop.ShopDetail_Activity;
import com.ixrator.util.Consts;

import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Implements the SupportIndexShopsDataTask listener, so that task can hand the sponsor list back
 * through onResultFormSupportIndexTask or report a failure through onExceptionFormSupportIndex.
 */
public class Activity_Home extends Activity implements SupportIndexShopsDataTask.ReceiveDataListener {

		DataBase db;
		DataBaseShop db_shop;
		Activity baseActivity;
		ProgressDialog dialog;
		public static String DataResult = "";
		SoapObject result_data_qr;
		SoapObject result_data_token;
		/**
		 * Shared SOAP client used by every background task below; its calls run inside
		 * doInBackground, off the main thread.
		 */
		Soap_Webservice sp = new Soap_Webservice();
		
		Button btn_noti;
		
		/**
		 * Set to "6" by the navigation tile before the map category screen starts; it is public
		 * and static, so it outlives this instance.
		 */
		public static String Category;
		GridView gridView1;
		ImageAdapter imageAdapter;
		private SoapObject result_data;
		/**
		 * Sponsor shops from the server or from the offline cache; it may be null, and
		 * setMenuCategory then builds a grid of category tiles only.
		 */
		private ArrayList<HashMap<String, String>> listDataSponcer;
		/**
		 * Combined category and sponsor rows last built by setMenuCategory and handed to the grid
		 * adapter.
		 */
		ArrayList<HashMap<String, String>> listDataShop;
		
		
		private ArrayList<String> Id = new ArrayList<String>();
		private ArrayList<String> PhotoURLS = new ArrayList<String>();
		private ArrayList<String> ArrUrl = new ArrayList<String>();
		private Gallery g;
		/**
		 * Half the screen width in pixels, set in onCreate before setSizeMenu reads it.
		 */
		int img_w;
		/**
		 * Sponsor list passed to setAdapter when the network is up; because it is static, onCreate
		 * uses whatever it holds at that moment.
		 */
		public static ArrayList<HashMap<String, String>> listData;
		public static Boolean formHomePage = true;
		float maxFlingVelocity;
		
		int height = 0;
		/**
		 * Number of loading steps started; countLoadServics counts the steps finished, and the
		 * progress dialog is dismissed when the two match.
		 */
		int callLoadServics = 0;
		int countLoadServics = 0;
		
		/**
		 * Grid cell size computed by setSizeMenu and applied to every tile image in getView.
		 */
		int gColWidth;
		int gColHeight;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			// Must come before setContentView, because Android throws if a window feature is
			// requested after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_home2);
			
			
			baseActivity = Activity_Home.this;
			dialog = new ProgressDialog(this);
			
			maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
			// Clears the Register preferences each time this screen is created.
			clearprofile();
			
			ValueHolder.getSingletonObject();
			db = new DataBase(this);
			db_shop = new DataBaseShop(this);
			
			// The main database is opened before the reads below and stays open until onDestroy
			// closes it.
			db.open();
			db.droptableTmpUser();
			
			AndroidApp.userID = db.ShowUserID();
			AndroidApp.AppLanguage = db.ShowLanguages();
			
			AndroidApp.tokenLogin = db.getTokenLogin();
			// the token itself is a secret, only its presence is logged
			Log.i("get token form DB:", (AndroidApp.tokenLogin == null || AndroidApp.tokenLogin.equals("")) ? "empty" : "present");
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Example: a 1080-pixel-wide screen gives img_w 540.
			int w = displaymetrics.widthPixels;
			img_w = w/2;
			

			gridView1 = (GridView) findViewById(R.id.gridView1);
			
			LinearLayout activity_scan_qr = (LinearLayout) findViewById(R.id.imageView10);
			LinearLayout activity_Coupon= (LinearLayout) findViewById(R.id.imageView1);
			
			LinearLayout img_ranking = (LinearLayout) findViewById(R.id.img_ranking);
			LinearLayout img_activity_navigation= (LinearLayout) findViewById(R.id.img_activity_navigation);
			LinearLayout img_activity_share= (LinearLayout) findViewById(R.id.img_activity_share);
			
			final LinearLayout layout_tab1 = (LinearLayout) findViewById(R.id.layout_tab1);
			final LinearLayout layout_tab2 = (LinearLayout) findViewById(R.id.layout_tab2);
			final LinearLayout layout_tab3 = (LinearLayout) findViewById(R.id.layout_tab3);
			
			ImageView img_ixrator_bangkok = (ImageView) findViewById(R.id.img_ixrator_bangkok);
			ImageView img_setting = (ImageView) findViewById(R.id.img_setting);
			btn_noti = (Button) findViewById(R.id.btn_noti);
			
			// The three tab tiles open the same shop list screen and differ only in the static
			// typeSelectNow they set before starting it; the flag suppresses the transition
			// animation.
			layout_tab1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this, ShopListMainActivity.class);
					ShopListMainActivity.typeSelectNow = "near";
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			
			layout_tab2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this, ShopListMainActivity.class);
					ShopListMainActivity.typeSelectNow = "promotion";
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			
			layout_tab3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,ShopListMainActivity.class);
					ShopListMainActivity.typeSelectNow = "new";
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			
			activity_scan_qr.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Starts the scanner by action string, with the SCAN_MODE extra asking for QR
					// code mode.
					Intent intent = new Intent("com.ixrator.client.android.SCAN");
		            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		            startActivity(intent);
				}
			});
			
			img_ranking.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,Activity_Ranking.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
				
			activity_Coupon.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,Activity_MyRoom.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			
			// Sets the static map state (category 6, show mode Map and the colon-joined
			// sub-category list) before the category screen starts, since the intent carries no
			// extras.
			img_activity_navigation.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,Activity_Map_Select_Catagory.class);
					Category = "6";
					Activity_Map.SearchModeShow = MODE_SHOW;
					Activity_Home.formHomePage = true;
					Activity_Map.SubCategory= "30:31:32:40:42:41:39:33:38";
					startActivity(intent);
				}
			});
			
			img_activity_share.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Clears the static sub-category filter before the share map opens.
					Intent intent = new Intent(Activity_Home.this,Activity_Map_Share.class);
					Activity_Map.SubCategory= "";
					startActivity(intent);
				}
			});
			
			img_ixrator_bangkok.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,Activity_IxratorBangkok_Main.class);
					startActivity(intent);
				}
			});
			
			img_setting.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_Home.this,Activity_Setting.class);
					startActivity(intent);
				}
			});
			// A stored chat room name sends the user straight to Activity_Chat; in that case none
			// of the loading below runs, no dialog is shown and the grid gets no adapter.
			String Group_Chat_Name = db.ShowRoomChat();
			if(!Group_Chat_Name.equals("")){
				Intent intent = new Intent(Activity_Home.this,Activity_Chat.class);
				startActivity(intent);
			}else{
			
			dialog.setMessage("Loading . . .");
			dialog.show();

			//call service QR offline scan
			String qr = checkQR();
			// Each queued offline scan adds one started step; the task's onPostExecute adds the
			// matching finished step.
			if(!qr.equals("")){
				callLoadServics++;
				dialog.setMessage("Update Shop scan to server . . .");
				new UpdateQRTask().execute(qr);
			}				
			// A missing token is produced by Util.getTokenLogin and sent to the server; the
			// database copy is written only after the server accepts it, so a failed upload leaves
			// the database token unchanged.
			if(AndroidApp.tokenLogin==null||AndroidApp.tokenLogin.equals("")){
				callLoadServics++;
				AndroidApp.tokenLogin = Util.getTokenLogin();
				new UpdateTokenLoginTask().execute();
			}
			// With no task started, nothing else would dismiss the dialog, so it is closed here.
			if(callLoadServics==0)
				dialog.dismiss();
			
			
			// Must run before any adapter is created, because getView reads gColWidth and
			// gColHeight.
			setSizeMenu();
			
				//check have internet
				boolean isNetwork = Util.isNetworkAvailable(Activity_Home.this);
				
				// Online, the grid is built straight from the static listData; offline, from the
				// JSON cached under the sponcer preference, and when that cache exists the step is
				// counted as both started and finished so the counters stay balanced.
				if(isNetwork){
					setAdapter(listData);
				}else{
					listDataSponcer = new ArrayList<HashMap<String, String>>() ;
					String DataResult_Sponcer = Util.getPreferance(Activity_Home.this, "sponcer");
					if(DataResult_Sponcer!=null){
						callLoadServics++;
						listDataSponcer = SupportIndexShopsDataTask.getArrayList(DataResult_Sponcer);
						countLoadServics++;
					}
					// Runs even when no cache exists, so the category tiles still appear.
					setMenuCategory();
				}
				
			}
		}
		
		
		@Override
		protected void onResume() {
			// Runs on every return to this screen, so the labels pick up the current AndroidApp
			// texts and the coupon badge is recounted once the coupon task finishes.
			super.onResume();	 
			Log.e("Home Menu :","AppLanguage:"+AndroidApp.AppLanguage);
			Log.e("Home Menu :","userID:"+AndroidApp.userID);
			
			
			initUI();
			new MemberCouponStatusTask().execute();
			sawaddeeClass.checkParameterApp(Activity_Home.this);
		}
		
		/**
		 * Counts unread coupons in the shop database, sets the launcher badge to that count and
		 * shows it on btn_noti; a count of zero hides the button instead of showing 0.
		 */
		private void updateNotiCouponUnread(){
			int unread = db_shop.countAllCouponUnread();
			ShortcutBadger.with(getApplicationContext()).count(unread);
			
			Log.i("noti unread", String.valueOf(unread));
			if(unread>0){
				btn_noti.setText(String.valueOf(unread));
				btn_noti.setVisibility(View.VISIBLE);
			}else{
				btn_noti.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Sets the menu and tab captions from the current AndroidApp strings; it keeps no state of
		 * its own.
		 */
		private void initUI(){
			TextView txt_menu1 = (TextView) findViewById(R.id.txt_menu1);
			TextView txt_menu2 = (TextView) findViewById(R.id.txt_menu2);
			TextView txt_menu3 = (TextView) findViewById(R.id.txt_menu3);
			TextView txt_menu4 = (TextView) findViewById(R.id.txt_menu4);
			TextView txt_menu5 = (TextView) findViewById(R.id.txt_menu5);
			
			TextView txt_shopnear = (TextView) findViewById(R.id.txt_shopnear);
			TextView txt_shoppromotion = (TextView) findViewById(R.id.txt_shoppromotion);
			TextView txt_shopnew = (TextView) findViewById(R.id.txt_shopnew);
			
			txt_menu1.setText(AndroidApp.txt_menu_my_room);
			
			txt_menu2.setText(AndroidApp.txt_menu_rank);
			
			txt_menu3.setText(AndroidApp.txt_menu_scan_qr);
			
			txt_menu4.setText(AndroidApp.txt_menu_navigator);
			
			txt_menu5.setText(AndroidApp.txt_menu_share);
			
			txt_shopnear.setText(AndroidApp.txt_menu_shop_near);
			
			txt_shoppromotion.setText(AndroidApp.txt_menu_shop_promotion);
			
			txt_shopnew.setText(AndroidApp.txt_menu_shop_new);
		}
		
		
		/**
		 * Reads only the bounds of the menu1 drawable, without decoding pixels, then scales its
		 * height by the factor that maps its width to img_w, keeping the aspect ratio. Example:
		 * img_w 540 and a 270 by 180 bitmap give a factor of 2.0, so each cell is 540 by 360.
		 */
		private void setSizeMenu(){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Retrieve dimensions from the bitmap
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.menu1, opt);
			

			// set the target image size (the image's final dimensions for you)
			int targetImageViewWidth = img_w;
			int height  = opt.outHeight;
			int width = opt.outWidth;
			gColWidth = img_w;
			// The float cast avoids integer division, which would give a factor of 0 whenever the
			// bitmap is wider than img_w.
			float scaleFactor = (float)targetImageViewWidth / width;
			gColHeight = (int) (height * scaleFactor);
			
		}
		
		/**
		 * Counts the sponsor load as one finished step, rebuilds the grid from result, and, when
		 * no e-mail is known, adds a profile load to the started count before the two counters are
		 * compared.
		 */
		private  void setAdapter(ArrayList<HashMap<String, String>> result){
			
			countLoadServics++;
			listDataSponcer = new ArrayList<HashMap<String, String>>() ;
			listDataSponcer = result;
			setMenuCategory();
			
			Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
			if(AndroidApp.userEmail.equals("")||AndroidApp.userEmail==null){
				callLoadServics++;
				new LoadProfileTask().execute();
			}
			if(countLoadServics==callLoadServics)
				dialog.dismiss();
		}

		@Override
		public void onResultFormSupportIndexTask(Object obj) {
			ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>)obj;
			setAdapter(result);
		}
		@Override
		public void onExceptionFormSupportIndex(Exception exception) {
			setMenuCategory();
		}
		
		/**
		 * Grid adapter over the rows from setMenuCategory; each row's Shop_Type chooses both the
		 * image source and the click target.
		 */
		public class ImageAdapter extends BaseAdapter {
			ViewHolder holder;
			ArrayList<String> mData2;
			Activity activity;
		    ArrayList<HashMap<String, String>> listData;
			private  LayoutInflater mInflater;
		    public ImageLoader imageLoader; 
			public ImageAdapter(Activity activity,ArrayList<HashMap<String, String>> listData) {
				this.activity = activity;
				this.listData = listData;
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.imageLoader=new ImageLoader(getApplicationContext()); 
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
			/**
			 * Reuses rows through the ViewHolder stored as the view's tag, so the findViewById
			 * lookups run only when a view is first inflated.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				 if (convertView == null) {
					 	holder = new ViewHolder();
				        convertView = mInflater.inflate(R.layout.activity_shopmenu_item, null);
				        holder.LayouthumbImage = (RelativeLayout)convertView.findViewById(R.id.LayouthumbImage);
				        holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
				        
				        holder.layout_main = (LinearLayout)convertView.findViewById(R.id.layout_main);
				        holder.layout_type1 = (LinearLayout)convertView.findViewById(R.id.layout_type1);
				        holder.layout_type2 = (LinearLayout)convertView.findViewById(R.id.layout_type2);
				        holder.txt_type1 = (TextView) convertView.findViewById(R.id.txt_type1);
				        holder.txt_type2 = (TextView) convertView.findViewById(R.id.txt_type2);
				        holder.LayouthumbImage.setBackgroundColor(Color.WHITE);
				        convertView.setTag(holder);
				        
				    } else {
				        holder = (ViewHolder)convertView.getTag();
				    }
					
				    // The image's id is set to its position; the click listener below reads it,
				    // but it finds the row through the captured position.
				    holder.imageview.setId(position);
					
					 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(gColWidth, gColHeight);
					 // Category tiles (type 0) name a drawable that is looked up by name in this
					 // package; sponsor tiles hold a logo URL loaded through ImageLoader with
					 // center crop.
					 if(listData.get(position).get("Shop_Type").equals("0")){
						 int id = getResources().getIdentifier(listData.get(position).get("Shop_Logo"), "drawable", getPackageName());
					     holder.imageview.setImageResource(id);
					 }else{
						 holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						 imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"), activity, holder.imageview);
					 }
				    // Every tile gets the same gColWidth by gColHeight size, so the grid lines up
				    // whatever the size of the image itself.
				    holder.imageview.setLayoutParams(lp);
				    
				   
				    holder.txt_type1.setGravity(Gravity.CENTER_HORIZONTAL);
				    holder.txt_type2.setGravity(Gravity.CENTER_HORIZONTAL);
				    
				    holder.txt_type1.setTextColor(Color.parseColor("#ffffff"));
				    holder.txt_type2.setTextColor(Color.parseColor("#ffffff"));
				    
				    holder.txt_type1.setVisibility(View.GONE);
				    holder.txt_type2.setVisibility(View.GONE);
				   
				    
				    holder.imageview.setTag(listData.get(position).get("Shop_Logo"));
				    if(listData.get(position).get("Shop_Reserve").equals("1")){
				    }
					if(listData.get(position).get("Shop_HaveQR").equals("1")){
				    }
					
			
				    // A new listener is attached on each bind and captures this position; category
				    // tiles open ShopLogoActivity with the category id in the Category extra, and
				    // sponsor tiles open ShopDetail_Activity with the shop id and reserve flag.
				    holder.imageview.setOnClickListener(new OnClickListener(){
			            public void onClick(View v) {
			            	 int id = v.getId();
			            	 Log.i("Select Shop_ID", listData.get(position).get("Shop_ID"));    
			            	 
			            	 if(listData.get(position).get("Shop_Type").equals("0")){
				 					Intent intent = new Intent(activity, ShopLogoActivity.class);
				 					intent.putExtra("Category", listData.get(position).get("Shop_ID"));
									startActivity(intent);
				 				}else{
				 					Intent intent = new Intent(activity, ShopDetail_Activity.class);
									intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID") );
									intent.putExtra("Shop_Reserve", listData.get(position).get("Shop_Reserve") );
									startActivity(intent);
				 				 
				 				}
			            }
			        });
				  return convertView;
			} 
		}  

		private String MODE_SHOPPING_BEAUTY = "8";
		private String SUBCAT_SHOPPING = "12:9:10:11:13";
		
		private String MODE_EATING_DRINKING = "4";
		private String SUBCAT_EATING = "14:17:18:16:15";
		
		private String MODE_ENTERTRIANMENT = "5";
		private String SUBCAT_ENTERTRIANMEN = "27:26:22:20:29:23:21:25:28";
		
		/**
		 * Passed to Activity_Map.SearchModeShow by the navigation tile.
		 */
		private String MODE_SHOW ="Map";
		/**
		 * Joins the QR column of every queued scan with colons, in cursor order; no rows gives the
		 * empty string, which tells onCreate to skip the upload. Example: rows A, B and C give
		 * "A:B:C".
		 */
		private String checkQR(){
			String strQR = "";
			Cursor cur = db.getListQR();
			int i=0;
			if (cur.getCount() > 0) {
				
				if (cur.moveToFirst()) {
					do { 
						if(i==0){
							strQR =  cur.getString(cur.getColumnIndex("QR"));
						}else{
							strQR = strQR+":"+ cur.getString(cur.getColumnIndex("QR"));
						}
						i++;
					} while (cur.moveToNext());
									
				}
				Log.i("QR list", strQR);
			} else {
				strQR = "";
			}
			return strQR;
		}
		
		/**
		 * Shows a full-screen popup over the window's decor view, resetting PicPosition and
		 * creating HandlerLoadData; the close button dismisses it.
		 */
		private void PopupAds(){
			 LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			 final View popupView = layoutInflater.inflate(R.layout.popup_goto_shop, null);
			 final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
			  
			 LinearLayout popupLayout  = (LinearLayout)popupView.findViewById(R.id.popup);
			 
			 ImageView btn_ads_prev = (ImageView)popupView.findViewById(R.id.btn_ads_prev);	
			 ImageView btn_ads_next = (ImageView)popupView.findViewById(R.id.btn_ads_next);	
			 ImageView btn_close = (ImageView)popupView.findViewById(R.id.btn_close);	

				height = popupLayout.getHeight();
				PicPosition = 0;
				
				HandlerLoadData = new Handler();
				 
				 
				 btn_close.setOnClickListener(new OnClickListener() {
		          public void onClick(View v) {
		           	// close the menu
		        	 popupWindow.dismiss();
		          }
				 });
		  
				 popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER , 0, 0);       
		}
		
		/**
		 * Asks the user for an e-mail address; OK opens Activity_Profile, and cancel only closes
		 * the dialog.
		 */
		private void alertInputEmail(){
			new AlertDialog.Builder(this)
	        .setTitle("Message")
	        .setMessage("โปรดระบุอีเมล์ เพื่อรับคูปองจากทางร้านค้า และลุ้นรับรางวัลต่างๆ")
	       .setNegativeButton(AndroidApp.txt_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
	        .setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent intent = new Intent(Activity_Home.this,Activity_Profile.class);
	            	startActivity(intent);
	            }
	        })
	        .show();
		}
		
	    /**
	     * Builds the grid list by alternating category tiles and sponsor tiles. The list has one
	     * slot per sponsor plus 8 category slots. Even indices take the next category from
	     * Consts.CatID/CatIcon while one is left; odd indices, and every slot after the last
	     * category, take the next sponsor. Example with 3 sponsors: 11
	     * slots, sponsors at 1, 3 and 5, and categories at 0, 2, 4, 6, 7, 8, 9 and 10, using
	     * category entries 0 to 7.
	     */
	    private void setMenuCategory(){
	    	int size_of_cat = 8;
	    	if(listDataSponcer!=null){
	    		size_of_cat = listDataSponcer.size() + 8;
	    	}
	    	listDataShop = new ArrayList<HashMap<String,String>>();
			// Turns false the first time a sponsor lookup fails, after which every remaining slot
			// becomes a category tile.
			boolean sponcer_ = true;
			int pos_sponcer = 0;
			// pos_cat counts from 1, hence the pos_cat-1 indexing into Consts.CatID and
			// Consts.CatIcon.
			int pos_cat = 1;
			getResources();
	    	for(int i=0;i<size_of_cat;i++){
	    		HashMap<String,String> map_shop = new HashMap<String,String>();	
		    	if((i%2==0&&pos_cat<=Consts.CatID.length)||sponcer_==false){
		    		map_shop.put("Shop_Type","0");
					map_shop.put("Shop_ID", Consts.CatID[pos_cat-1]);
					map_shop.put("Shop_Name", "");
					map_shop.put("Shop_Promotion_Title", "");
					map_shop.put("Shop_Promotion", "");
					map_shop.put("Shop_Logo", Consts.CatIcon[pos_cat-1]);
					map_shop.put("Shop_HaveQR", "");
					map_shop.put("Shop_Reserve", "");
					pos_cat++;
		    	}else{
		    		
		    		// Running past the end of listDataSponcer, or a null list, throws here, and
		    		// the catch fills the slot with the next category tile instead.
		    		try {
						map_shop.put("Shop_Type","1");
						map_shop.put("Shop_ID", listDataSponcer.get(pos_sponcer).get("Shop_ID"));
			    		map_shop.put("Shop_Name",listDataSponcer.get(pos_sponcer).get("Shop_Name"));
			    		map_shop.put("Shop_Promotion_Title", "");
						map_shop.put("Shop_Promotion", "");
						map_shop.put("Shop_Logo", listDataSponcer.get(pos_sponcer).get("Shop_Logo") );
						map_shop.put("Shop_HaveQR", "");
						map_shop.put("Shop_Reserve", "");
						pos_sponcer++;
					} catch (Exception e) {
						sponcer_ = false;
						map_shop.put("Shop_Type","0");
						map_shop.put("Shop_ID", Consts.CatID[pos_cat-1]);
						map_shop.put("Shop_Name", "");
						map_shop.put("Shop_Promotion_Title", "");
						map_shop.put("Shop_Promotion", "");
						map_shop.put("Shop_Logo", Consts.CatIcon[pos_cat-1]);
						map_shop.put("Shop_HaveQR", "");
						map_shop.put("Shop_Reserve", "");
						pos_cat++;
					}
		    		
		    	}
		    	listDataShop.add(map_shop);
	    	}

	    	// A new adapter is created on each rebuild and replaces the one the grid held before.
	    	ImageAdapter imageAdapter = new ImageAdapter(Activity_Home.this,listDataShop);
			gridView1.setAdapter(imageAdapter);
			
	    }
		
		
		/**
		 * Created by PopupAds; onDestroy clears its pending messages.
		 */
		Handler HandlerLoadData;
		int PicPosition = 0;

	private void clearprofile() {
			SharedPreferences pref = getSharedPreferences("Register", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit(); // commit changes
		}
		
		
		static class ViewHolder {
		    RelativeLayout LayouthumbImage;
		    LinearLayout layout_main;
		    LinearLayout layout_type1;
		    LinearLayout layout_type2;
		    TextView txt_type1;
		    TextView txt_type2;
			 ImageView imageview;
			 int id;
		}	
		
		
		/**
		 * Resyncs coupon notifications: the server list replaces every local coupon row, then
		 * onPostExecute updates the badge and closes db_shop.
		 */
		class MemberCouponStatusTask extends AsyncTask<Void, Void, String> {

		    @Override
		    protected String doInBackground(Void... params) {
		        try {
		        	Log.i("getProfile Mem_Id:", AndroidApp.userID);
		        	SoapObject result_data = sp.MemberCouponStatus_List(AndroidApp.userID);
		        	Log.i("MemberCouponStatusTask : result_data", String.valueOf(result_data));
		        	
			        db_shop.open();
					String DataResult = result_data.getProperty(0).toString();
					// The reply is parsed before the delete, so an empty or malformed reply throws
					// into the catch and leaves the existing rows in place, while a valid empty
					// array clears them all.
					JSONArray jarr = new JSONArray(DataResult);
					
					db_shop.deleteCouponAlldata();
					
					Log.i("count coupon from noti : Coupon_ID", String.valueOf(jarr.length()));
					if(jarr.length()>0){
						for(int i=0; i<jarr.length(); i++) {
							JSONObject jsonObj = jarr.getJSONObject(i);
							Log.i("insert coupon : Coupon_ID", jsonObj.getString("Coupon_ID"));
							db_shop.InsertCouponNoti(jsonObj.getString("Shop_ID"),jsonObj.getString("Coupon_ID"),jsonObj.getString("CouponType_ID"),"");
						}
					}
		        }catch(Exception e){
		        	
		        }
		        
		        return null;
		    }

		    protected void onPostExecute(String res) {
		    	try{
			        updateNotiCouponUnread();
		    	}catch(Exception e){
		    		
		    	}
		    	// db_shop is closed here rather than in doInBackground, because
		    	// updateNotiCouponUnread needs it open.
		    	db_shop.close();
		    }
		}
		
		/**
		 * Uploads the colon-joined queued scans; any failure, including a null SOAP result,
		 * becomes the empty string, so onPostExecute shows no dialog.
		 */
		class UpdateQRTask extends AsyncTask<String, String, String> {
		    @Override
		    protected String doInBackground(String... params) {
		    	String DataResult = "";
		        try {
		        	result_data_qr = sp.ScanQROffline(AndroidApp.userID,params[0] );
		        	DataResult = result_data_qr.getProperty(0).toString();
		        } catch (Exception e) {
		        	DataResult = "";
		        }
		        return DataResult;
		    }

		    protected void onPostExecute(String result) {
		    	// Counted as finished before parsing, so the step counts even when the reply is
		    	// empty or unreadable.
		    	countLoadServics++;
		    	Log.i("QR DataResult", result);
		        if(!result.equals("")){
		        	try {
		        		JSONObject json = new JSONObject(result);
		        		String strTitle = "";
		        		
		        		if(json.getString("Return").equals("true")){
		        			strTitle = "Update QR Code success";
		        			Log.i("QR list", "update success");
		        			// The queue is dropped only on a true Return, so a rejected or failed
		        			// upload is read again by checkQR on a later launch.
		        			db.droptableTempQR();
		        		}else{
		        			strTitle = "Sorry! Cannot update QR Code.";
		        		}
		        		new AlertDialog.Builder(Activity_Home.this)
				        .setTitle(strTitle)
				        .setMessage(json.getString("Message"))
				        .setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	dialog.dismiss();
				            }
				        })
				        .show();
					} catch (Exception e) {	}
		        }
		        
		        Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
				if(countLoadServics==callLoadServics)
					dialog.dismiss();
		    }
		}
		
		/**
		 * Registers AndroidApp.tokenLogin for the user on the server; the local database copy is
		 * updated only when Return is true.
		 */
		class UpdateTokenLoginTask extends AsyncTask<String, String, String> {
		    @Override
		    protected String doInBackground(String... params) {
		    	String DataResult = "";
		        try {
		        	result_data_token = sp.addTokenLogin(AndroidApp.userID,AndroidApp.tokenLogin);
		        	DataResult = result_data_token.getProperty(0).toString();
		        } catch (Exception e) {
		        	DataResult = "";
		        }
		        return DataResult;
		    }

		    protected void onPostExecute(String result) {
		    	countLoadServics++;
		    	Log.i("update token DataResult", result);
		        if(!result.equals("")){
		        	try {
		        		JSONObject json = new JSONObject(result);
		        		if(json.getString("Return").equals("true")){
		        			db.UpdateTokenLogin(AndroidApp.tokenLogin);
		        		}
					} catch (Exception e) {	}
		        }
		        
		        Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
				if(countLoadServics==callLoadServics)
					dialog.dismiss();
		    }
		}
		
		/**
		 * Asks the server to check AndroidApp.tokenLogin for this user; a false Return shows an
		 * alert whose OK button logs out through sawaddeeClass.logout.
		 */
		class CheckTokenLoginTask extends AsyncTask<String, String, String> {
		    @Override
		    protected String doInBackground(String... params) {
		    	String DataResult = "";
		        try {
		        	result_data_token = sp.CheckToken(AndroidApp.userID,AndroidApp.tokenLogin);
		        	DataResult = result_data_token.getProperty(0).toString();
		        } catch (Exception e) {
		        }
		        return DataResult;
		    }

		    protected void onPostExecute(String result) {
		    	// Increments countLoadServics like the other tasks, so whoever starts it must
		    	// first add one to callLoadServics, or the counters will not meet.
		    	countLoadServics++;
		    	Log.i("check token DataResult", result);
		        if(!result.equals("")){
		        	try {
		        		JSONObject json = new JSONObject(result);
		        		// the account is logged in on another device
		        		if(json.getString("Return").equals("false")){
		        			new AlertDialog.Builder(Activity_Home.this)
					        .setTitle("Alert")
					        .setMessage("This acoount be use another device. You will  auto logout.!")
					        .setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	dialog.dismiss();
					            	sawaddeeClass.logout(Activity_Home.this);
					            }
					        })
					        .show();
		        		}
					} catch (Exception e) {	}
		        }
		        
		        Log.i("LoadServics :", String.valueOf(countLoadServics)+"/"+String.valueOf(callLoadServics));
				if(countLoadServics==callLoadServics)
					dialog.dismiss();
		    }
		}
		
		/**
		 * Fetches the member profile into the shared result_data field, which onPostExecute reads
		 * on the main thread after doInBackground returns.
		 */
		class LoadProfileTask extends AsyncTask<Void, Void, String> {
		    @Override
		    protected String doInBackground(Void... params) {
		
		        try {
		        	
		        	Log.i("getProfile Mem_Id:", AndroidApp.userID);
					result_data = sp.MemberProfile(AndroidApp.userID);
					Log.i("result_data", String.valueOf(result_data));
		        } catch (Exception e) {
		        	
		        }
		        return null;
		    }

		    protected void onPostExecute(String res) {
		    	try {
		    		// Counted first, so a failed fetch still counts as finished and the dialog can
		    		// close.
		    		countLoadServics++;
		    		
		    		String DataResult = result_data.getProperty("return").toString();
					JSONObject json = new JSONObject(DataResult);
					// The e-mail is saved locally before the empty check, so an empty value is
					// stored as well before the user is prompted.
					db.UpdateUserEmail(AndroidApp.userID, json.getString("Mem_Email"));
					if(json.getString("Mem_Email").equals("")||json.getString("Mem_Email")==null){
						alertInputEmail();
					}
				} catch (Exception e) {
					
				}
				if(countLoadServics==callLoadServics)
					dialog.dismiss();
		    }
		}
		
		/**
		 * Removes pending Handler work so no queued message runs after the activity is gone, then
		 * closes the main database opened in onCreate.
		 */
		@Override
		protected void onDestroy() {
			if(HandlerLoadData!=null)
				HandlerLoadData.removeCallbacksAndMessages(null);
			db.close();
			super.onDestroy();
		}
}
