/*
 * Shows a shop's promotion screen: the shop name, booking and detail buttons, a QR scan launcher
 * and the coupons the current member can use at this shop. onCreate reads the shop data from the
 * intent's extras, wires the buttons and starts LoadShopBranchTask. That task fetches the branch
 * list and the logo bitmap in the background. Back on the UI thread, it adds a footer of branch
 * names when there is more than one branch, and only then starts DataLoadTask. DataLoadTask loads
 * the coupons for AndroidApp.userID, binds them through ListAdapter when any come back, and hides
 * the loading frame. Results pass from background to UI steps through activity fields.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.CouponInfo;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ShopDetailPromotion extends Activity {
	
	public ImageLoader imageLoader;
	String Shop_ID;
	String Shop_Name;
	String Mem_Id;
	String Shop_Logo;
	/**
	 * The default "0" is replaced by the "Shop_Reserve" extra in onCreate.
	 */
	String Shop_Reserve = "0";
	SoapObject result_data;
	String Shop_Promotion_Title;
	String Shop_Promotion;
	TextView txt_PromotionTitle,txt_PromotionDetail,txt_shopName;
	ImageView bgImg;
	FrameLayout frameLoading;
	Bitmap bgShop;
	ValueHolder vh = ValueHolder.getSingletonObject();
	Soap_Webservice sp = new Soap_Webservice();
	ListView listCoupon;
	ArrayList<CouponInfo> listCouponInfo;
	private ListAdapter listAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_promotion); 
		listCouponInfo = new ArrayList<CouponInfo>();
		imageLoader = new ImageLoader(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
    	Shop_ID = extras.getString("Shop_ID");
    	Shop_Name = extras.getString("Shop_Name");
    	Shop_Logo = extras.getString("Shop_Logo");
    	Shop_Reserve = extras.getString("Shop_Reserve");
    	Log.i("Shop_Logo", Shop_Logo);
    	
        AndroidApp.initAppLanguage(this);

        listCoupon = (ListView) findViewById(R.id.listCoupon);
        txt_shopName = (TextView) findViewById(R.id.txt_shopName);
        TextView clickScanQR = (TextView) findViewById(R.id.clickScanQR);
        Button btn_ShopDetail = (Button) findViewById(R.id.btn_ShopDetail);
        Button btn_BookingShop = (Button) findViewById(R.id.btn_BookingShop);
        LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
        bgImg = (ImageView) this.findViewById(R.id.bg_shop);
        frameLoading = (FrameLayout) this.findViewById(R.id.frameLoading);
        
        txt_shopName.setText(Shop_Name);
        btn_BookingShop.setText(AndroidApp.txt_booking);
        // The booking button is hidden only for exactly "0"; any other value, such as "1", keeps
        // it visible.
        if(Shop_Reserve.equals("0")){
        	btn_BookingShop.setVisibility(View.GONE);
        }
        btn_ShopDetail.setText(AndroidApp.txt_ShopDetail);
       
        img_back_btn.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
         clickScanQR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Starts the scanner by its action string in QR-only mode; its result comes back
				 // with request code 0.
				 Intent in = new Intent("com.ixrator.client.android.SCAN");
				 in.putExtra("SCAN_MODE", "QR_CODE_MODE");       
				 ShopDetailPromotion.this.startActivityForResult(in, 0);
			}
		});
        
        btn_ShopDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShopDetailPromotion.this,ShopDetail_Activity.class);
				i.putExtra("Shop_ID", Shop_ID);
				i.putExtra("Shop_Reserve", Shop_Reserve);
        		startActivity(i);
			}
		});
        
        btn_BookingShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent (ShopDetailPromotion.this,Activity_BookingAdd.class);
				// The booking screen reads the keys paramShopID and paramShopName, not the Shop_ID
				// key used by the detail screen.
				i.putExtra("paramShopID", Shop_ID);
				i.putExtra("paramShopName", Shop_Name);
				startActivity(i);
			}
		});

        // Starts the chain: the coupon load begins only after this task's onPostExecute.
        new LoadShopBranchTask().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	class LoadShopBranchTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			
			// Any failure, such as a network error or a malformed logo URL, is swallowed, so
			// result_data or bgShop can stay null; a null result_data then throws inside the try
			// in onPostExecute.
			try {
				Mem_Id = AndroidApp.userID;
				
				result_data = sp.ShopBranch_List(Shop_ID);
				URL url = new URL(Shop_Logo);	
		    	bgShop = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			} catch (Exception e) {
		
			}
			return null;
			
		}
		
		@Override
		protected void onPostExecute(String nl) {
				
			try{
				// The "return" property holds a JSON array with one object per branch.
				String DataResult = result_data.getProperty("return").toString();
		    	JSONArray jarr = new JSONArray(DataResult);
		    	
		    	// The footer appears only for more than one branch; with three branches the footer
		    	// text holds three lines, each a space and a Shop_Name followed by a newline.
		    	if(jarr.length()>1){
		    		View header = getLayoutInflater().inflate(R.layout.header_promotion_detail, null);
		    		TextView txt_header = (TextView) header.findViewById(R.id.textView1);
		    		TextView txt_branches = (TextView) header.findViewById(R.id.textView2);
		    		txt_header.setText("สามารถใช้คูปองได้");
		    		txt_branches.setText("");
			    	for (int i = 0; i < jarr.length(); i++) {
						JSONObject c = jarr.getJSONObject(i);
						txt_branches.setText(txt_branches.getText().toString()+" "+c.getString("Shop_Name")+"\n");
						Log.i("Shop_Name",c.getString("Shop_Name"));
							
			    	 }
			    	// DataLoadTask starts only after this step, so the footer is attached before
			    	// any adapter is set on the list.
			    	listCoupon.addFooterView(header);
		    	}
			
			}catch(Exception e)
			{
				
				e.printStackTrace();
			}
			
			// Called outside the try, so coupons still load when the branch list fails to parse.
			new DataLoadTask().execute();
		}
	}
		
		
		class DataLoadTask extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... arg0) {
				
				try {
					
					Mem_Id = AndroidApp.userID;
					Log.i("Mem_Id : ", Mem_Id);
					Log.i("Shop_ID : ", Shop_ID);
					// If this call throws, listCouponInfo keeps the empty list created in
					// onCreate, so no adapter is set below.
					listCouponInfo = sp.Coupon_CanUse(Mem_Id, Shop_ID);
				} catch (Exception e) {
			
				}
				return null;
				
			}
			
			@Override
			protected void onPostExecute(String nl) {
				try {
					// With zero coupons no adapter is set and the background image stays visible.
					if(listCouponInfo.size()>0){
				    		listAdapter = new ListAdapter(ShopDetailPromotion.this,listCouponInfo);
			    			listCoupon.setAdapter(listAdapter);
			    			bgImg.setVisibility(View.GONE);
				    		}
					} catch (Exception e) {
				
						e.printStackTrace();
					}
					// Placed after the try, so the loading frame is hidden whether or not the
					// coupons loaded.
					frameLoading.setVisibility(View.GONE);
				}
			
		}
		
		/**
		 * Binds each CouponInfo to a coupon row, reusing recycled row views through the ViewHolder
		 * stored in each view's tag.
		 */
		public class ListAdapter extends BaseAdapter
	    {
	    	private LayoutInflater mInflater;
	    	ArrayList<String> mData2 ;
	    	ArrayList<CouponInfo> listData;
	    	ViewHolder holder;
	    	
	    	/**
	    	 * Rewritten for every row that is drawn, so it holds the points of the most recently
	    	 * drawn row.
	    	 */
	    	int counponpoint = 0;
	    	Activity activity;
	    	public ListAdapter(Activity a, ArrayList<CouponInfo> listData) {
	    		
	    		activity = a;
	    		this.listData = listData;
	            mInflater = (LayoutInflater)ShopDetailPromotion.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }

	        public int getCount() {
	        	return listData.size();
	        }

	        public Object getItem(int position) {
	        	return listData.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(final int position,View convertView, ViewGroup parent) {
	        	
	        	try{
		        	
		        	// A new row is inflated and its child views cached only when there is no
		        	// recycled view; otherwise the cached holder is taken from the tag.
		        	if(convertView == null)
		        	{
		        		holder = new ViewHolder();
		        		
		        		
		                convertView = mInflater.inflate(R.layout.activity_select_coupon_item, null);
		                
		                
		        		holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
		        		holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		        		holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
		        		holder.txt_mark = (TextView) convertView.findViewById(R.id.txt_mark);
		        		convertView.setTag(holder);
		        	}
		        	else
		        	{
		        		holder = (ViewHolder)convertView.getTag();
		        	}
		        	
		        	// A points value that is not numeric, such as "abc", throws here before any
		        	// text is set; the catch below then returns the row without this coupon's
		        	// data.
		        	counponpoint = Integer.parseInt(listData.get(position).getCouponPoint());
		        	
		        	holder.txt_title.setText(listData.get(position).getCouponName());
		        	// A null coupon name turns the title red.
		        	if(listData.get(position).getCouponName() == null){
		        		holder.txt_title.setTextColor(Color.RED);
		        	}
		        	holder.txt_title.setText(listData.get(position).getCouponName());
		        	holder.txt_desc.setText(listData.get(position).getCouponDesc());
		        	holder.txt_mark.setText(listData.get(position).getCouponMarkText());
		        	
		        	// The image view's id is set to the row position.
		        	holder.imageview.setId(position);
		            
		            
		        	convertView.setOnClickListener(new View.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(View v) {
		        			v.getId();
		        			
		        		}
		        	});
		        	
		        	// The image view is tagged with the coupon image URL before imageLoader is
		        	// asked to display that URL in it.
		        	holder.imageview.setTag(listData.get(position).getCouponImg());
		        	
		        	imageLoader.DisplayImage(listData.get(position).getCouponImg(), activity, holder.imageview);
		        	
	        	}
	        	catch(Exception e)
	        	{
	        	}
	        	return convertView;
	        }
	    }
		
		
		/**
		 * Caches a row's child views so a recycled row does not repeat its findViewById lookups.
		 */
		class ViewHolder {
			TextView txt_mark,txt_title,txt_desc;
			ImageView imageview;
			int id;
		}
}
