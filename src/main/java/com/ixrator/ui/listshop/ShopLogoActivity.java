/*
 * Shows a grid of shop logos for one category, loaded from a SOAP web service on a background task
 * and checked against a local shop database to mark shops that changed. onCreate reads the
 * category from the launching intent and sizes the grid to thirds of the screen width. It then
 * wires the category fragment and the buttons, and calls loadData. loadData starts a DataLoadTask,
 * which fills a fresh list off the UI thread and gives it to a new ImageAdapter when it finishes.
 * Picking a category in the fragment reloads through the same path, and tapping a logo opens that
 * shop's detail screen and clears its update badge.
 */
package com.ixrator.ui.listshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;
import com.ixrator.db.DataBaseShop;
import com.ixrator.main.Activity_Home;
import com.ixrator.main.Activity_Map;
import com.ixrator.main.Activity_Map_Select_Catagory;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;
import com.ixrator.util.Consts;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ShopLogoActivity extends Activity implements ListCategoryFragment.ListCategoryListener{
	GridView ShopImageGrid;
	Context context;
	private DataLoadTask mDataLoadTask;
	ProgressDialog dialog;
	ValueHolder valueHolder = ValueHolder.getSingletonObject();
	Soap_Webservice soapService = new Soap_Webservice();
	/**
	 * Static and written from the background thread; holds the latest SOAP response, whose
	 * "return" property carries the shop list as a JSON array string.
	 */
	private static SoapObject result_data;
	private ImageAdapter imageAdapter;	
	RelativeLayout RelativeLayout_show;
	FrameLayout frameLoading;
	ImageView img_check;

	boolean isShowSelect = false;
	/**
	 * Set false at the start of each load and set true only in onPostExecute.
	 */
	private boolean isLoadFinish = false;
	
	private String MODE_SHOPPING_BEAUTY = "8"; // ช็อปปิ้ง/ความงาม
	private String SUBCAT_SHOPPING = "12:9:10:11:13"; 
	private String MODE_EATING_DRINKING = "4"; //ธุรกิจอาหาร/เครื่องดื่ม
	private String SUBCAT_EATING = "14:17:18:16:15";
	private String MODE_ENTERTRIANMENT = "5"; // ท่องเที่ยว/สันทนาการ
	private String SUBCAT_ENTERTRIANMEN = "27:26:22:20:29:23:21:25:28";
	
	//============Code for Check Day Update========================
	String selectCategory = "0";
	DataBaseShop db;
	ArrayList<HashMap<String, String>> listDataShop;
	/**
	 * Values stored under "Shop_Mark" for each shop; getView shows the update icon only for
	 * UPDATE.
	 */
	static final String NOT_UPDATE = "0";
	static final String UPDATE = "1";
	
	//==Get Width by Screen Size
	
	int img_w;
	
	/**
	 * The launching intent must carry extras with a "Category" string, because getExtras()
	 * returning null would throw below; that category drives the fragment, the search button and
	 * the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoplogo);
		isLoadFinish = false;
		context = this;
		dialog = new ProgressDialog(context);	
		db = new DataBaseShop(context);
		listDataShop = new ArrayList<HashMap<String, String>>();
		selectCategory = getIntent().getExtras().getString("Category");
		
		//==Get Width by Screen Size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;
		// Example: a screen 1080 px wide gives img_w 360, so each logo cell is 360x360 and three
		// columns fit across.
		img_w =  w/3;
		
		ListCategoryFragment fragmentCategory =(ListCategoryFragment) this.getFragmentManager().findFragmentById(R.id.fragment_category);
		fragmentCategory.setListener(this);
		// The fragment is given the current category before the first load; the user's later
		// choice comes back through onSelectGategory.
		fragmentCategory.loadCategoryData(selectCategory);
		
		frameLoading = (FrameLayout) findViewById(R.id.frameLoading);		
				
		ShopImageGrid = (GridView) findViewById(R.id.ShopImageGrid);
		ShopImageGrid.setColumnWidth(img_w);	
		RelativeLayout_show = (RelativeLayout) findViewById(R.id.LinearLayout_show);
		LinearLayout layout_check = (LinearLayout) findViewById(R.id.layout_check);
		img_check = (ImageView) findViewById(R.id.img_check);
		// The category panel starts hidden; layout_check toggles it, and isShowSelect tracks which
		// state is shown.
		RelativeLayout_show.setVisibility(View.GONE);
		LinearLayout img_search = (LinearLayout) findViewById(R.id.img_search);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		btn_map.setText(AndroidApp.txt_Map);
		btn_map.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Activity_Map is configured through its static fields before it starts, since the
				// intent carries no extras.
				Activity_Map.SearchModeShow = Consts.SEARCH_MODE_MAP;
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(context, Activity_Map.class);
				 startActivity(intent);				
			}
		});
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		layout_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowSelect){
					inVisibleTabSelection();
				}else{
					visibleTabSelection();
				}
				
			}
		});
		
		img_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context, Activity_Map_Select_Catagory.class);
				 // Passes the current category to the search screen through static fields on
				 // Activity_Home and Activity_Map rather than through intent extras.
				 Activity_Map.SearchModeShow = Consts.SEARCH_MODE_MAP;
				 Activity_Home.formHomePage = true;
				 Activity_Home.Category = selectCategory;
				 startActivity(intent);				
			}
		});
		
		loadData();
		
	}
	
	
	/**
	 * Called again on every category change; it shows the loading frame, and onPostExecute hides
	 * it again.
	 */
	public void loadData(){
		isLoadFinish = false;
		// start a fresh list so a new category does not append to the previous results
		listDataShop = new ArrayList<HashMap<String, String>>();
		frameLoading.setVisibility(View.VISIBLE);
		// a load still running for the previous category must not show its shops
		if (mDataLoadTask != null) mDataLoadTask.cancel(false);
		mDataLoadTask = new DataLoadTask();
		mDataLoadTask.execute();
	}

	/**
	 * The background step only fills listData and touches the database; the grid is changed only
	 * in onPostExecute, on the UI thread.
	 */
	class DataLoadTask extends AsyncTask<Void, Void, String> {
		// the list that loadData made for this load; a later load gets its own
		ArrayList<HashMap<String, String>> listData = listDataShop;

		@Override
		protected String doInBackground(Void... params) {
			// The database stays open for the whole load and is closed in onPostExecute.
			db.open();
			db.createTable();
			// Any exception from the call or from parsing ends the loop silently. Shops added
			// before it stay in listData and are still shown, and an error before the first shop
			// gives an empty grid.
			try {
				 result_data = soapService.ShopByCategoryShowLogo(selectCategory);
				Log.i("result_data...",String.valueOf(result_data));				
					// Each array element must have the eight keys read below, or getString throws
					// and the loop stops.
					String DataResult = result_data.getProperty("return").toString();	
					// ==Create JSON Array =====
					JSONArray jarr = new JSONArray(DataResult);
					if (jarr.length() > 0) {
						for (int i = 0; i < jarr.length(); i++) {							
							HashMap<String, String> map_shop = new HashMap<String, String>();
							JSONObject shopJson = jarr.getJSONObject(i);
							map_shop.put("Shop_ID",shopJson.getString("Shop_ID"));
							map_shop.put("Shop_Name",shopJson.getString("Shop_Name"));
							map_shop.put("Shop_Promotion_Title",shopJson.getString("Promotion_Title"));
							map_shop.put("Shop_Promotion",shopJson.getString("Promotion_Detail"));
							map_shop.put("Shop_Logo",shopJson.getString("Shop_Logo"));
							map_shop.put("Shop_HaveQR",shopJson.getString("Shop_HaveQR"));
							map_shop.put("Shop_Reserve",shopJson.getString("Shop_Reserve"));
							map_shop.put("Shop_LastUpdate",shopJson.getString("Shop_LastUpdate"));
							// When db.checkShopData returns true for the ID, the shop is marked
							// NOT_UPDATE and its ID, name, logo and last-update value are stored
							// through insertShop. Otherwise the mark comes from checkUpdateShop,
							// using the server's Shop_LastUpdate.
							if (db.checkShopData(shopJson.getString("Shop_ID"))) {
								map_shop.put("Shop_Mark", NOT_UPDATE);
								//Insert Update
								insertShop(shopJson.getString("Shop_ID"), shopJson.getString("Shop_Name"),
										shopJson.getString("Shop_Logo"),shopJson.getString("Shop_LastUpdate"));
							} else {
								map_shop.put("Shop_Mark", checkUpdateShop(shopJson.getString("Shop_ID"),
										shopJson.getString("Shop_LastUpdate")));
							}

							listData.add(map_shop);
						}						
						
					}
				}catch(Exception ex){
					
				}
			
			// The result is ignored; onPostExecute reads listData instead.
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			dialog.dismiss();
			
			
			// Each load builds a new adapter bound to this task's own list, so the grid shows only
			// the latest completed load.
			imageAdapter =new ImageAdapter(ShopLogoActivity.this, listData);
			ShopImageGrid.setAdapter(imageAdapter);
			isLoadFinish = true;
			frameLoading.setVisibility(View.GONE);
			db.close();
			
		}
		/**
		 * A task cancelled by loadData gets this call instead of onPostExecute, so its list never
		 * reaches the grid and the loading frame stays up for the newer task.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	/**
	 * Redraws the grid on return, for example from the detail screen, so Shop_Mark changes made by
	 * a logo tap are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(imageAdapter != null && listDataShop.size() > 0 && listDataShop != null){
			imageAdapter.notifyDataSetChanged();
		}
		
		
	}
	private void inVisibleTabSelection(){
		isShowSelect = false;
		img_check.setImageResource(R.drawable.icon_map_check);
		RelativeLayout_show.setVisibility(View.GONE);
	}
	
	private void visibleTabSelection(){
		isShowSelect = true;
		img_check.setImageResource(R.drawable.icon_map_checked);
		RelativeLayout_show.setVisibility(View.VISIBLE);
		
	}


	/**
	 * ListCategoryFragment passes the chosen category as a String; the panel is closed and the
	 * grid reloaded for that category.
	 */
	@Override
	public void onSelectGategory(Object result) {
		selectCategory = (String) result;
		inVisibleTabSelection();
		loadData();
	}

	/**
	 * Works on the task's list itself, so a row replaced by the click handler is seen by getCount
	 * and getView.
	 */
	public class ImageAdapter extends BaseAdapter{
		ViewHolder holder;
		ArrayList<String> mData2;
		Activity activity;
		ArrayList<HashMap<String, String>> listData;
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		
		public ImageAdapter(Activity activity, ArrayList<HashMap<String, String>> listData) {
			this.activity = activity;		
			this.listData = listData;
			// Uses the enclosing activity's inflater and application context, not the activity
			// parameter.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Rows are recycled; the holder stored as the view tag avoids a findViewById for every
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_shoplogo_item, null);
				holder.LayouthumbImage = (RelativeLayout) convertView
						.findViewById(R.id.LayouthumbImage);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
				holder.layout_type1  = (LinearLayout) convertView.findViewById(R.id.layout_type1);
				holder.layout_type2 = (LinearLayout) convertView.findViewById(R.id.layout_type2);
				holder.txt_type1 = (TextView) convertView.findViewById(R.id.txt_type1);
				holder.txt_type2  = (TextView) convertView.findViewById(R.id.txt_type2);
				holder.img_icon_update = (ImageView) convertView.findViewById(R.id.img_icon_update);

				holder.LayouthumbImage.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.imageview.setId(position);
			// Sizes are recomputed for each row from img_w. With img_w 360, the logo is 360x360,
			// the bottom strip is 360x90 and aligned to the bottom, and each flag box is 180x90.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(img_w, img_w);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(img_w/2, img_w/4);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(img_w, img_w/4);
			lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			holder.imageview.setLayoutParams(lp);
			holder.layout_main.setLayoutParams(lp3);
			holder.layout_type1.setLayoutParams(lp2);
			holder.layout_type2.setLayoutParams(lp2);

			//ใส่  ค่าของ Gravite ให้อยู่ตรงกลาง
			holder.txt_type1.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.txt_type2.setGravity(Gravity.CENTER_HORIZONTAL);
			// ใส่สี ข้อความให้เป็นสีขาว
			holder.txt_type1.setTextColor(Color.parseColor("#ffffff"));
			holder.txt_type2.setTextColor(Color.parseColor("#ffffff"));


			// The logo URL is set as the view's tag before DisplayImage loads it into that view.
			holder.imageview.setTag(listData.get(position).get("Shop_Logo"));
			imageLoader.DisplayImage(listData.get(position).get("Shop_Logo"), activity,
					holder.imageview);	
			
			boolean hasBooking = false;
			boolean hasQR = false;
			
			// Shop_Reserve and Shop_HaveQR must be present; "1" counts as yes and any other value
			// as no.
			if(listData.get(position).get("Shop_Reserve").equals("1")){
				hasBooking = true;
			}
			
			if(listData.get(position).get("Shop_HaveQR").equals("1")){
				hasQR = true;
			}
			
			setFlagLogo(hasBooking,hasQR,holder.layout_type1,holder.layout_type2,holder.txt_type1,holder.txt_type2);
			
			// UPDATE is set by checkUpdateShop; only then is the update badge shown.
			if(listData.get(position).get("Shop_Mark").equals(UPDATE)){
				holder.img_icon_update.setVisibility(View.VISIBLE);	
			}else{
				holder.img_icon_update.setVisibility(View.GONE);	
			}
			
			// A new listener is set on every bind because a recycled view shows a different
			// position.
			holder.imageview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int shopId = v.getId();
					
					Intent intent = new Intent(context, ShopDetail_Activity.class);	
					intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID"));				
					startActivity(intent);
					//Update up shop when is not change------------------
					db.open();
					// Writes the shop's Shop_LastUpdate to the database through UpdateShopID,
					// after the detail screen is started.
					db.UpdateShopID(listData.get(position).get("Shop_ID"), listData.get(position).get("Shop_LastUpdate"));
					db.close();
			//==Update Shop Adapter======================================
					HashMap<String, String> map_shop = new HashMap<String, String>();
					map_shop.put("Shop_ID",listData.get(position).get("Shop_ID"));
					map_shop.put("Shop_Name",listData.get(position).get("Shop_Name"));
					map_shop.put("Shop_Promotion_Title",listData.get(position).get("Shop_Promotion_Title"));
					map_shop.put("Shop_Promotion",listData.get(position).get("Shop_Promotion"));
					map_shop.put("Shop_Logo",listData.get(position).get("Shop_Logo"));
					map_shop.put("Shop_HaveQR",listData.get(position).get("Shop_HaveQR"));
					map_shop.put("Shop_Reserve",listData.get(position).get("Shop_Reserve"));
					map_shop.put("Shop_LastUpdate",listData.get(position).get("Shop_LastUpdate"));
					map_shop.put("Shop_Mark", NOT_UPDATE);
					
					listData.set(position, map_shop);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		
	}
	/**
	 * Only type1 decides what is shown. When it is true, layout1 shows "Booking" on a green
	 * background. layout2 is hidden in both branches.
	 */
	private void setFlagLogo(boolean type1, boolean type2, LinearLayout layout1 , LinearLayout layout2, TextView txt1, TextView txt2 ){
		
		if(type1){
			txt1.setText("Booking");
			layout1.setBackgroundResource(R.drawable.bg_green_tranparent);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		}else{//not have Reserve
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
		}
	}
	class ViewHolder {
		int id;
		RelativeLayout LayouthumbImage;
		ImageView imageview;
		LinearLayout layout_main;
		LinearLayout layout_type1;
		LinearLayout layout_type2;
		TextView txt_type1;
		TextView txt_type2;
		ImageView img_icon_update;		
	}
	
	/**
	 * Stores only the ID, name, last update and logo; the other columns get empty strings.
	 */
	private void insertShop(String Shop_ID,String Shop_Name, String Shop_Logo, String Shop_update) {	
		db.InsertShop(Shop_ID, Shop_Name, "", Shop_update, Shop_Logo, "", "", "");
	}
	/**
	 * Check Update
	 */
	private String checkUpdateShop(String Shop_ID, String Shop_update){
		
		// Maps the database check to the Shop_Mark flag: true gives UPDATE and false gives
		// NOT_UPDATE.
		if (db.checkUpdateShop(Shop_ID, Shop_update)) {
			return UPDATE;
		} else {
			return NOT_UPDATE;
		}

	}

	/**
	 * Draws a view into a new ARGB_8888 bitmap of its current size, painting its background
	 * drawable, or white when it has none, before the view itself. The view must already be laid
	 * out, because a zero width or height makes Bitmap.createBitmap throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		//Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		//Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		//Get the view's background
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) 
		    //has background drawable, then draw it on the canvas
		    bgDrawable.draw(canvas);
		else 
		    //does not have background drawable, then draw white background on the canvas
		    canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		//return the bitmap
		return returnedBitmap;
		}

}
