package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.booking.Activity_BookingList;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.db.DataBaseShop;
import com.ixrator.profile.Activity_Profile;

import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_MyRoom extends  BaseActivity {
	
	GridView PhoneImageGrid;
	TextView txt_title;
	private boolean	isLoadFinish = false;
	private String TAG = "Activity_mycard";
	private Soap_Webservice sp = new Soap_Webservice();
	String Mem_Id = "";
	SoapObject result_data,result_data_profile;
	static String DataResult;
    private ImageAdapter imageAdapter;
    ArrayList<HashMap<String, Object>> listData;
    ValueHolder vh = ValueHolder.getSingletonObject();
    ImageView img_profile;
    FrameLayout frameLoading;
    DataBase db;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycard);
        
        try {
        	Mem_Id = AndroidApp.userID;
        	Log.i(TAG, Mem_Id);
        	
        } catch (Exception e) {}
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;
		img_w = w / 2;
        PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
        PhoneImageGrid.setColumnWidth(img_w);
          txt_title = (TextView) findViewById(R.id.txt_title);
          frameLoading = (FrameLayout) findViewById(R.id.frameLoading);
          LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
	      Button btn_bookinglist = (Button) findViewById(R.id.btn_bookinglist);
	      Button btn_profile = (Button) findViewById(R.id.btn_profile);
	      img_profile = (ImageView) findViewById(R.id.img_profile);
	      
	      btn_bookinglist.setText(AndroidApp.txt_bookingList);
	      btn_profile.setText(AndroidApp.txt_profile);
          
	      btn_profile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_MyRoom.this, Activity_Profile.class);
        	      	
        	      	startActivity(intent);
				}
          });
	      btn_bookinglist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_MyRoom.this, Activity_BookingList.class);
        	      	
        	      	startActivity(intent);
				}
          });
          img_back_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, 0);
				}
          });
 
        
    }


	DataLoadTask mTask;
	DataLoadProfileTask profileTask;

	@Override 
	protected void onResume (){
		super.onResume();
		img_profile.setImageBitmap(AndroidApp.bmProfile);
		
		mTask = new DataLoadTask();
		profileTask = new DataLoadProfileTask();
		
		if(!this.isLoadFinish){
			mTask.execute();
		}else{
		
			if(refreshCoupon || expireCoupon){
					Log.i("refresh", "refresh");
					refreshCoupon = false;	
					expireCoupon = false;		
					mTask.execute();
			}else{
				if(!listData.isEmpty()){
					listData = mappingData(DataResult);	
					imageAdapter = new ImageAdapter(Activity_MyRoom.this,listData);
			        PhoneImageGrid.setAdapter(imageAdapter);
				}
			}
		}
		
		updateNotiCouponUnread();
	}
	
	private void updateNotiCouponUnread() {
	    DataBaseShop db_shop = new DataBaseShop(Activity_MyRoom.this);
	    db_shop.open();
	    int unreadCount = db_shop.countAllCouponUnread();
	    ShortcutBadger.with(getApplicationContext()).count(unreadCount);
	    db_shop.close();
    }
	
  	private ArrayList<HashMap<String, Object>>  mappingData(String dataString) {
    	 ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	 DataBaseShop db_shop = new DataBaseShop(Activity_MyRoom.this);
    	    try {
    			db_shop.open();
    			JSONArray jarr = new JSONArray(dataString);
			    int count	= jarr.length();
			    for (int i = 0; i < jarr.length(); i++) {
					JSONObject c = jarr.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Shop_ID", c.getString("Shop_ID"));
				 	map.put("Shop_Img", c.getString("Shop_Img"));
				 	map.put("Shop_Name", c.getString("Shop_Name"));
				 	map.put("Shop_Point", c.getString("Shop_Point"));
				 	map.put("Shop_HaveQR", c.getString("Shop_HaveQR"));
				 	map.put("Shop_Reserve", c.getString("Shop_Reserve"));
				 	
				 	int unread = db_shop.countCouponUnreadWithShopID(c.getString("Shop_ID"));
				 	map.put("Shop_Noti", String.valueOf(unread));
				 	
				 	
					// adding HashList to ArrayList
					list.add(map);
				}
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    	    db_shop.close();
    	return list;
	}

	@Override
	protected void onPause(){
		mTask.cancel(true);
		profileTask.cancel(true);
		
		
		
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
	}
	
    class DataLoadProfileTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... arg0) {
			
			try {
					
					result_data_profile = sp.CurrentEmoticon(Mem_Id);
					
					Log.i("Profile", String.valueOf(result_data_profile));
					
					String DataResult = result_data_profile.getProperty("return").toString();
					
		    	    JSONObject object;
					try {
						
						object = new JSONObject(DataResult);
						
						try {
							Log.i("EmoGroup_Img", object.getString("EmoGroup_Img"));
							AndroidApp.bmProfile = Util.getBitmapFromURL(object.getString("EmoGroup_Img"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
		    	    	
		    	    }
					
				} catch (Exception e) {
					
					
					
				}
			return null;
  	  	}

	    protected void onPostExecute(String nl){
	    	img_profile.setImageBitmap(AndroidApp.bmProfile);
	    	   
        }
	}
    
    
	class DataLoadTask extends AsyncTask<String, String, String> {  
		
		@Override protected void onPreExecute() {
			
			
		}  
		
		protected String doInBackground(String... arg0) {
			
			try {
					
					 result_data = sp.GetMemberShopList(Mem_Id);
					
		  	     } catch (Exception e) {result_data = null;}
			return null;
  	  	}

	    protected void onPostExecute(String nl){
	    	    
	    		listData = new ArrayList<HashMap<String, Object>>();
        	    try {      	   	    
		    	     if(result_data.getPropertyCount() > 0 ){
		    	    	 DataResult = result_data.getProperty("return").toString(); 
		    	    	 Log.i(TAG, DataResult);
		    	    	 listData = mappingData(DataResult);	
		    	    	 imageAdapter = new ImageAdapter(Activity_MyRoom.this,listData);
		    	         //set the gridview adapter
		    	         PhoneImageGrid.setAdapter(imageAdapter);
		    	    	
		    	     }  	     
		    	     txt_title.setText(AndroidApp.txt_MyShopList +" "+ String.valueOf(listData.size()) + " "+ AndroidApp.txt_Shop);
		    	     isLoadFinish = true;
		    	     frameLoading.setVisibility(View.GONE);
		    	     
        	    } catch (Exception e) {
        	    	// The request failed: result_data is null.
        	    	frameLoading.setVisibility(View.GONE);
        	    	Util.displayToastFromResource(Activity_MyRoom.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
        	     }
        	 profileTask.execute();
        	 
        	
        }
	    
	}
	int img_w;


	public class ImageAdapter extends BaseAdapter {
       
		Activity activity;
		private LayoutInflater mInflater;
		ArrayList<HashMap<String, Object>> listData;
		public ImageLoader imageLoader;
		
		 public ImageAdapter(Activity activity,ArrayList<HashMap<String, Object>> listData) {
			
			
			this.activity = activity;
			this.listData = listData;
			
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//Create ImageLoader object to download and show image in list
			imageLoader = new ImageLoader(getApplicationContext());
						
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            
        	ViewHolder holder;

        	if (convertView == null) {
				
        		holder = new ViewHolder();
        		
				convertView = mInflater.inflate(R.layout.activity_mycard_item, null);

				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.txt_shopName = (TextView) convertView.findViewById(R.id.txt_shopName);
				holder.txt_shopPoint = (TextView) convertView.findViewById(R.id.txt_shopPoint);
				holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
				holder.layout_type1 = (LinearLayout) convertView.findViewById(R.id.layout_type1);
				holder.layout_type2 = (LinearLayout) convertView.findViewById(R.id.layout_type2);
				holder.txt_type1 = (TextView) convertView.findViewById(R.id.txt_type1);
				holder.txt_type2 = (TextView) convertView.findViewById(R.id.txt_type2);
				holder.thumbImageLayout = (LinearLayout) convertView.findViewById(R.id.thumbImageLayout);
				holder.btn_noti = (Button) convertView.findViewById(R.id.btn_noti);
				
            	convertView.setTag(holder);
            	
            }else{
				
            	holder = (ViewHolder) convertView.getTag();
				
            }
            holder.txt_shopName.setText(listData.get(position).get("Shop_Name").toString());
            holder.txt_shopPoint.setText(listData.get(position).get("Shop_Point").toString() + " " + AndroidApp.txt_Point);
            holder.layout_type2.setVisibility(View.GONE);
			
			holder.imageview.setId(position);
			
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();

					if(listData.get(position).get("Shop_HaveQR").toString().equals("1")){
                 	  	Intent intent = new Intent(activity, Activity_Select_Coupon.class);
                 	  	
                   		intent.putExtra("Shop_ID", listData.get(position).get("Shop_ID").toString());
                 		intent.putExtra("Shop_Name", listData.get(position).get("Shop_Name").toString());
                 		intent.putExtra("Shop_Reserve", listData.get(position).get("Shop_Reserve").toString());
                 		startActivity(intent);
                 		
					}else if(listData.get(position).get("Shop_HaveQR").toString().equals("0") 
							&& listData.get(position).get("Shop_Reserve").toString().equals("1")){
						Intent intent = new Intent(activity, Activity_BookingAdd.class);
	                 	  	
                 		intent.putExtra("paramShopID", listData.get(position).get("Shop_ID").toString());
               	  		intent.putExtra("paramShopName", listData.get(position).get("Shop_Name").toString());
               	  		
               	  		
               	  		startActivity(intent);
					}
					
					

					
				}
			});

			
			if(listData.get(position).get("Shop_Reserve").toString().equals("1")){
				holder.layout_type1.setVisibility(View.VISIBLE);
			}else{
				holder.layout_type1.setVisibility(View.GONE);
			}
			
			if(listData.get(position).get("Shop_HaveQR").toString().equals("0")){
				holder.txt_shopPoint.setText("");
			}
			
			
			if(Integer.parseInt(listData.get(position).get("Shop_Noti").toString()) > 0 ){
				holder.btn_noti.setVisibility(View.VISIBLE);
				holder.btn_noti.setText(listData.get(position).get("Shop_Noti").toString());
			}else{
				holder.btn_noti.setVisibility(View.GONE);
			}
			
			
			LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(
	                img_w, img_w);
			
			LinearLayout.LayoutParams lp2  = new LinearLayout.LayoutParams(
	                img_w/2, img_w/5);
			
			RelativeLayout.LayoutParams lp3  = new RelativeLayout.LayoutParams(
	                img_w, img_w/5);
        	lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			holder.thumbImageLayout.setLayoutParams(lp);
			holder.layout_main.setLayoutParams(lp3);
			holder.layout_type1.setLayoutParams(lp2);
			holder.layout_type2.setLayoutParams(lp2);
			
			holder.layout_type1.setBackgroundResource(R.drawable.bg_green_tranparent);
			
			holder.txt_type1.setGravity(Gravity.CENTER_HORIZONTAL);;
			holder.txt_type2.setGravity(Gravity.CENTER_HORIZONTAL);;
			
			
			holder.txt_type1.setTextColor(Color.parseColor("#ffffff"));
			holder.txt_type2.setTextColor(Color.parseColor("#ffffff"));
			
			
			
			
			holder.txt_type1.setText("Booking");
			
			
			// Setting all values in listview
			holder.imageview.setTag(listData.get(position).get("Shop_Img").toString());
			imageLoader.DisplayImage(listData.get(position).get("Shop_Img").toString(), activity, holder.imageview);
			return convertView;
        }
        
       
	}
	
	class ViewHolder{
		int id;
		ImageView imageview;
		TextView txt_shopName;
		TextView txt_shopPoint;
		TextView txt_type1;
		TextView txt_type2;
		LinearLayout layout_main;
		LinearLayout layout_type1;
		LinearLayout layout_type2;
		LinearLayout thumbImageLayout;
		Button btn_noti;
	}


	
	
   
}
