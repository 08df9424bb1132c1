/*
 * Shows the coupons a member can use at one shop and gates them behind a stamp-card expiry check.
 * On each resume before a load has finished, a chain of background tasks runs in order: expiry
 * check, then member points, then the coupon list with stamp-card info. An expired card instead
 * shows a warning whose OK runs the accept task, and that closes the screen when the server
 * answers "true". The tasks share the SOAP helper sp and the result fields, and each step starts
 * the next from onPostExecute. onPause cancels all five tasks, so a paused screen stops the chain,
 * and onResume builds fresh task objects each time.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.CouponInfo;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.db.DataBaseShop;
import com.ixrator.util.Consts;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_Select_Coupon extends BaseActivity{
	
	ListView listViewCoupon;
	FrameLayout frameLoading;
	/**
	 * Becomes true only once LoadCouponInfo has set the adapter. onResume uses it to choose
	 * between a first full load and a refresh.
	 */
	private boolean isLoadFinish = false;
	ArrayList<CouponInfo> listData;
	private ImageAdapter imageAdapter;
	private DataLoadAcceptTask mLoadAcceptTask;
	private DataLoadCheckExpTask mLoadCheckExpTask;
	private LoadCouponInfo mLoadCouponInfo ;
	private DataLoadPointTask mLoadPointTask ;
	private PlaySlotTask mPlaySlotTask;
	
	/**
	 * Shared by the accept, expiry-check and play-slot tasks, so it only ever holds the latest of
	 * their SOAP responses.
	 */
	SoapObject result_data;
	SoapObject result_data2;
	SoapObject result_stampCardInfo;
	private String TAG = "Activity_Select_Coupon";
	String Mem_Id;  
	String Shop_ID;
	String Shop_Name;
	String MyPoint;
	ValueHolder vh;
	/**
	 * Compared with the JSON "Return" strings sent by the server.
	 */
	String TRUE = "true";
	String FALSE = "false";
	String introText = "";
	String someWord2 = "";
	String pointButtonText = "";
	String Remain_Day = "";
	String Msg_Warning = "";
	String ReturnAccept = "";
	String Shop_Reserve = "";
	
	/**
	 * Set from the stamp-card "Video" value in LoadCouponInfo. It is null when a request or the
	 * parse failed, and the empty string when no game is offered.
	 */
	String PlayGame;
	PopupWindow popupWindow;
	TextView txt_point;
	
	/**
	 * Reads the shop id, name and reserve flag from the launching intent, picks texts by
	 * AndroidApp.AppLanguage, wires the navigation buttons and marks this shop's coupons as read.
	 * Loading waits for onResume.
	 */
	@Override 
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState)	;
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_select_coupon);
    	
    	// Makes the first onResume run the full chain starting from the expiry check.
    	isLoadFinish = false;
    	  		
    	Mem_Id = AndroidApp.userID;
    	Log.i(TAG,Mem_Id);
    	
    	// get value from activity 1
    	Bundle bundle = getIntent().getExtras();
    	// These extras are required: Shop_Reserve is compared with "0" below without a null check.
    	Shop_ID = bundle.getString("Shop_ID");
    	Shop_Name = bundle.getString("Shop_Name");
    	Shop_Reserve = bundle.getString("Shop_Reserve");
    	vh = ValueHolder.getSingletonObject();   	
    	
    	// set value
    	
    	if(AndroidApp.AppLanguage.equals("TH")){
    		// Three branches: "TH", "EN", and any other value falls through to the third text set.
    		introText = "คุณสามารถเลือกใช้คูปองได้ตามคะแนนที่คุณมี";
    		pointButtonText ="ดูคะแนน";
    	}else if(AndroidApp.AppLanguage.equals("EN")){
    		introText = "You can use coupon as you have.";
    		pointButtonText ="Point";
    	}else{
    		introText = "クーポンはあるだけ使えます。";
    		pointButtonText ="ポイント";
    	}
    	listViewCoupon = (ListView) findViewById(R.id.PhoneImageGrid);
    	frameLoading = (FrameLayout) findViewById(R.id.frameLoading);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		TextView txt_shopname = (TextView) findViewById(R.id.txt_shopname);
		txt_shopname.setText(Shop_Name);
		TextView txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_1.setText(introText);
    	
		Button btn_goto_booking = (Button) findViewById(R.id.btn_goto_booking);
		// A reserve flag of "0" hides booking; any other value, including "1" or "", keeps the
		// button.
		if(Shop_Reserve.equals("0"))
			btn_goto_booking.setVisibility(Button.GONE);
		
		btn_goto_booking.setText(AndroidApp.txt_booking);
		Button btn_goto_liststamp = (Button) findViewById(R.id.btn_goto_liststamp);
		btn_goto_liststamp.setText(pointButtonText);
		txt_point = (TextView) findViewById(R.id.txt_point);
		
    	LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
    	img_back_btn.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
    		}
    	});
    	
    	btn_menu.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent(Activity_Select_Coupon.this, Activity_Home.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
    		}
    	});
    	btn_map.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			// Activity_Map reads these static fields, so they must be set before the map is
    			// started.
    			Activity_Map.SearchModeShow = "Map";
			   	Activity_Map.selectedType = "Me";
			   	Intent intent = new Intent(Activity_Select_Coupon.this, Activity_Map.class);
			    startActivity(intent);
    		}
    	});
    	btn_goto_liststamp.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent(Activity_Select_Coupon.this, Activity_List_Stamp.class);
            	intent.putExtra("Shop_ID", Shop_ID);
            	intent.putExtra("Shop_Name", Shop_Name);
            	intent.putExtra("Shop_Reserve", Shop_Reserve);
            	
                startActivity(intent);
    		}
    	});
    	
    	btn_goto_booking.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent(Activity_Select_Coupon.this, Activity_BookingAdd.class);
    			intent.putExtra("paramShopID", Shop_ID);
    			intent.putExtra("paramShopName", Shop_Name);
    			startActivity(intent);
    		}
    	});
    	//set value as read coupon
    	DataBaseShop db_shop = new DataBaseShop(this);
    	// The database is opened for a single update and closed right after it, so no connection
    	// stays open past onCreate.
    	db_shop.open();
    	db_shop.updateCouponIsRead(Shop_ID);
    	db_shop.close();  	
    }
    
    /**
     * Chooses what a resume does. A first visit starts the expiry check. Later visits reload
     * points and coupons only while refreshCoupon is set. Otherwise the screen closes if the card
     * was accepted as expired.
     */
    protected void onResume() {
        super.onResume();
        // An AsyncTask can execute only once, so new instances are made on every resume. They
        // replace the ones cancelled in onPause.
        mLoadCheckExpTask = new DataLoadCheckExpTask();
        mLoadPointTask = new DataLoadPointTask();
        mLoadAcceptTask = new DataLoadAcceptTask();
        mLoadCouponInfo = new LoadCouponInfo();
        mPlaySlotTask = new PlaySlotTask();
        
        if(!isLoadFinish){
        	mLoadCheckExpTask.execute();
        }else if(refreshCoupon){
        	Log.i("Activity_Select_Coupon refresh", "refresh");
        	isLoadFinish = false;
        	// The loading cover stays up until LoadCouponInfo finishes.
        	frameLoading.setVisibility(View.VISIBLE);
        	
        	mLoadPointTask.execute();
        }else if(expireCoupon){
			// Reached when a load has already finished and no refresh is requested. expireCoupon
			// is set by DataLoadAcceptTask.
			finish();
		}
    }
    
    /**
     * Shows the expiry warning with the message text saved by DataLoadCheckExpTask. The popup has
     * a single button, so the user can only accept.
     */
    private void ShowPopup(){

		LayoutInflater layoutInflater
		 = (LayoutInflater)getBaseContext()
		 .getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_warning, null);
		final PopupWindow popupWindow = new PopupWindow(
		 popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
		Button btn_ok = (Button)popupView.findViewById(R.id.btn_ok);
		
		btn_ok.setText(AndroidApp.txt_ok);
		
		TextView textView1 = (TextView) popupView.findViewById(R.id.textView1);
	    
		textView1.setText(Msg_Warning);

		popupLayout.setBackgroundResource(R.drawable.popup);
		 
		btn_ok.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
		   		// Starts the accept request built in the latest onResume. If that request returns
		   		// "true", the activity finishes.
		   		mLoadAcceptTask.execute();
		   		popupWindow.dismiss();
		  	}});
		 
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		 
	}
            
    /**
     * Cancelling stops the running task. A cancelled AsyncTask skips onPostExecute, so it does not
     * start the next step or touch views after the pause.
     */
    @Override
    protected void onPause() {
        mLoadCheckExpTask.cancel(true);
        mLoadPointTask.cancel(true);
        mLoadAcceptTask.cancel(true);
        mLoadCouponInfo.cancel(true);
        mPlaySlotTask.cancel(true);
        super.onPause();
    }
    
    /**
     * Tells the server the member accepts the expired stamp card. ReturnAccept keeps its last
     * value, or "" if parsing failed, and anything other than "true" leaves the screen open.
     */
    class DataLoadAcceptTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String...arg0) {
		    
			try {
				// Network and XML failures are printed and swallowed, so onPostExecute still runs
				// with ReturnAccept unchanged.
				result_data = sp.StampCardExpireAccept(Shop_ID,Mem_Id);
				String DataResult = result_data.getProperty(0).toString();
				Log.i(TAG, DataResult);
				
				
				try {
					JSONObject jsonResult = new JSONObject(DataResult);
					ReturnAccept = jsonResult.getString("Return");
				} catch (JSONException e) {
					e.printStackTrace();
				 }

				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return "";
		}
 
		protected void onPostExecute(String result) {
			if(ReturnAccept.equals(TRUE)){
				expireCoupon = true;
        		finish();
			}
			
		}
 
	}
    
    /**
     * Asks whether the member's stamp card at this shop is still valid. It saves the remaining
     * days and the warning text for the popup.
     */
    class DataLoadCheckExpTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
		    String result = "";
			try {
				result_data = sp.StampCardExpire(Shop_ID,Mem_Id);
				String DataResult = result_data.getProperty(0).toString();
				Log.i("StampCardExpire", DataResult);
				
				
				try {
					JSONObject jsonResult = new JSONObject(DataResult);
					// result stays "" if the call or the parse fails, and Remain_Day and
					// Msg_Warning then keep their earlier values.
					result = jsonResult.getString("Return");
					Remain_Day = jsonResult.getString("Remain_Day");
					Msg_Warning = jsonResult.getString("Message");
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
 
		protected void onPostExecute(String result) {
			// Only an exact "false" shows the expiry warning. "true", "" after a failure, or any
			// other value goes on to load points, so a failed check does not block the list.
			if(result.equals(FALSE)){
				ShowPopup();
			}else{
				mLoadPointTask.execute();
			}
			
		}
 
	}
    
    /**
     * Fetches the member's point total for this shop. Any exception becomes a null response, and
     * onPostExecute handles that case.
     */
    class DataLoadPointTask extends AsyncTask<String, String, String> {
    	@Override
    	protected String doInBackground(String... arg0) {
    		try{
    		    // The response is parsed in onPostExecute; here it is only kept.
    		    result_data2 = sp.MemberPoint(Mem_Id,Shop_ID);
    			Log.i("LoadPoint", String.valueOf(result_data2));
    		}
    		catch(Exception e){
    			result_data2 = null;
    		}
    		return null;
    	}
     
    	/**
    	 * Parsing happens here, on the UI thread, because it ends by writing to txt_point. On any
    	 * failure, such as a null response or a missing "Point", the coupon list is not loaded; the
    	 * loading cover is hidden and the user told.
    	 */
    	protected void onPostExecute(String result) {
    		try{
    			String DataResult3 = result_data2.getProperty("return").toString();

    			JSONObject jobj = new JSONObject(DataResult3);
    			MyPoint = jobj.getString("Point");
    			txt_point.setText(MyPoint + " " + AndroidApp.txt_Point);
                
                // MyPoint must be set before the coupon list loads, because the adapter parses it
                // for every row.
                mLoadCouponInfo.execute();
    		}
    		catch(Exception e){
    			frameLoading.setVisibility(View.GONE);
    			Util.displayToastFromResource(Activity_Select_Coupon.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
    		}
    	}
     
    }
    
    /**
     * Binds CouponInfo rows to a recycled item layout. Card-type coupons show a large picture;
     * other coupons show a thumbnail that is greyed out when the member's points are below the
     * coupon's cost.
     */
    public class ImageAdapter extends BaseAdapter {
        Activity activity;
        private LayoutInflater mInflater;
        ArrayList<CouponInfo> listData;
        public ImageLoader imageLoader;
        ViewHolder holder;
        ArrayList<String> mData2;
        /**
         * mypoint is the same member total for every row. counponpoint is overwritten by each
         * bind, so the click handler parses the cost again rather than read it.
         */
        int mypoint=0;
        int counponpoint=0;
        
        /**
         * The inflater and ImageLoader come from the outer activity, not from the activity
         * argument. The activity argument is used only for DisplayImage.
         */
        public ImageAdapter(Activity activity, ArrayList<CouponInfo> listData) {
        	this.activity = activity;
        	this.listData = listData;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
        	try
        	{
        		// The ViewHolder is stored as the row's tag, so recycled rows skip findViewById.
        		// The click handler reads the same tag back.
        		if(convertView==null)
        		{
        			holder = new ViewHolder();
        			convertView = mInflater.inflate(R.layout.activity_select_coupon_item, null);
        			holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
        			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        			holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
        			holder.txt_mark = (TextView) convertView.findViewById(R.id.txt_mark);
        			holder.coupon_card = (ImageView) convertView.findViewById(R.id.coupon_card);
        			holder.layout_coupon1 = (RelativeLayout) convertView.findViewById(R.id.layout_coupon1);
        			holder.layout_coupon2 = (RelativeLayout) convertView.findViewById(R.id.layout_coupon2);
                    convertView.setTag(holder);
        		}
        		else
        		   holder=(ViewHolder)convertView.getTag();
        		
        		// A non-numeric MyPoint or coupon point throws here. The catch below swallows it
        		// and returns the row without binding new text.
        		mypoint=Integer.parseInt(MyPoint);
        		counponpoint= Integer.parseInt(listData.get(position).getCouponPoint());
        		
        		holder.txt_title.setText(listData.get(position).getCouponName());
        		holder.txt_desc.setText(listData.get(position).getCouponDesc());
        		holder.txt_mark.setText(listData.get(position).getCouponMarkText());
        		
        		// The thumbnail's id records which position the row is bound to now. The click
        		// handler compares it before copying a bitmap.
        		holder.imageview.setId(position);
        		convertView.setOnClickListener(new View.OnClickListener() {
        		      @Override
        		      public void onClick(View v) {
        		        v.getId();
        		        Log.i("MyPoint:", MyPoint);
        		        // Opening a coupon needs the member's points to be at least its cost. For
        		        // example, 120 points with a cost of 100 opens the detail screen, while 80
        		        // points with a cost of 100 does nothing.
        		        Log.i("Counpon Point:",String.valueOf(Integer.parseInt(listData.get(position).getCouponPoint())));
        		        
        		        //if curent point >= need point
        		        if(mypoint>=Integer.parseInt(listData.get(position).getCouponPoint()))
        		        {
        		        Intent intent = new Intent(Activity_Select_Coupon.this, Acitivity_Detail_Coupon.class);
        		        intent.putExtra("Coupon_ID",listData.get(position).getCouponID());
        		        intent.putExtra("Shop_ID",Shop_ID);
        		        
        		        intent.putExtra("Coupon_Name",listData.get(position).getCouponName());
        		        intent.putExtra("Coupon_Desc",listData.get(position).getCouponDesc());
        		        intent.putExtra("Coupon_UrlImage",listData.get(position).getCouponImg());
        		        
        		      	
        		        // A recycled row gets a new id and a new listener on each bind, so this
        		        // check ties the copied bitmap to the coupon being opened.
        		        ViewHolder rowHolder = (ViewHolder) v.getTag();
        		        if(rowHolder.imageview.getId()==position)
        		        {
        		        	// Type "6" rows show their picture in coupon_card.
        		        	ImageView rowImage = listData.get(position).getCouponTypeID().equals(Consts.TYPE_COUPON_CARD) ? rowHolder.coupon_card : rowHolder.imageview;
        		        	Bitmap bitmap=((BitmapDrawable)rowImage.getDrawable()).getBitmap();
        		        	// The detail screen receives the picture through this static field,
        		        	// not through the intent, so it must be set before startActivity.
        		        	Acitivity_Detail_Coupon.Bm = bitmap;
        		        }
        				
        		        startActivity(intent);
        		        }
        		      }
        		    });	
        		
        		// The two layouts are exclusive: card rows use layout_coupon2 and its coupon_card
        		// image, and other rows use layout_coupon1 and the thumbnail.
        		if(listData.get(position).getCouponTypeID().equals(Consts.TYPE_COUPON_CARD)){
        			holder.layout_coupon1.setVisibility(RelativeLayout.GONE);
        			holder.layout_coupon2.setVisibility(RelativeLayout.VISIBLE);
        			holder.coupon_card.setTag(listData.get(position).getCouponImg());
        			imageLoader.DisplayImage(listData.get(position).getCouponImg(), activity, holder.coupon_card , R.drawable.coupon_simple);
        			
        			Bitmap bitmap = ((BitmapDrawable)holder.coupon_card.getDrawable()).getBitmap();
                    int imageWidth = bitmap.getWidth();
                    int imageHeight = bitmap.getHeight();
                    int newWidth = 0;
                    float scaleFactor = (float)newWidth/(float)imageWidth;
                    int newHeight = (int)(imageHeight*scaleFactor);
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth , newHeight, true);
                    
                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(newWidth, newHeight);
                    holder.coupon_card.setLayoutParams(lp);
                    holder.coupon_card.setImageBitmap(bitmap);
        			
                    
        		}else{
        			holder.layout_coupon1.setVisibility(RelativeLayout.VISIBLE);
        			holder.layout_coupon2.setVisibility(RelativeLayout.GONE);
        			
        			holder.imageview.setTag(listData.get(position).getCouponImg());
                    imageLoader.DisplayImage(listData.get(position).getCouponImg(), activity, holder.imageview);

                    // coupons the member cannot afford yet are shown greyed out
                    if(mypoint<counponpoint)
        		    {
        		        holder.imageview.setAlpha((float) 0.5);
        		        holder.txt_title.setTextColor(Color.GRAY);
        		        holder.txt_desc.setTextColor(Color.GRAY);
        		    }
        		    else
        		    {
        		      holder.imageview.setAlpha((float) 1);
        		      holder.txt_title.setTextColor(Color.BLACK);
      		          holder.txt_desc.setTextColor(Color.BLACK);
        		    }
        		}
        	}
        	catch(Exception e)
        	{
        		
        	}
           // Any exception during binding is swallowed, and the view is returned as it stands.
           return convertView;
           
            
        }
        
    }
    
    /**
     * Loads the coupons usable at this shop and the stamp-card info, then sets up the list and may
     * offer the slot game.
     */
    class LoadCouponInfo extends AsyncTask<String, String, String> {
    	@Override
    	protected String doInBackground(String... arg0) {
    		try{
    			Log.i("LoadCouponInfo1", "Shop_ID:" + Shop_ID + " Mem_Id:" + Mem_Id);
    			
    			// If Coupon_CanUse throws, listData stays this empty list, so the adapter below
    			// still gets a non-null list.
    			listData = new ArrayList<CouponInfo>();
    			
    			Log.i("LoadCouponInfo", "Shop_ID:" + Shop_ID + " Mem_Id:" + Mem_Id);
    			
    			listData = sp.Coupon_CanUse(Mem_Id, Shop_ID);
    			
    			// This runs after the coupon request, so a failure here sets PlayGame to null even
    			// when the coupons loaded, and the list is still shown.
    			result_stampCardInfo = sp.StampCardInfo(Shop_ID, Mem_Id);
    			
    			String DataResult2 = result_stampCardInfo.getProperty(0).toString();
    			Log.i("result_stampCardInfo", DataResult2);
    			
    			JSONObject jsonResult2 = new JSONObject(DataResult2);
				PlayGame = jsonResult2.getString("Video");
    		
    		   
    		}
    		catch(Exception e){
    			PlayGame = null;
    		}
    		return null;
    	}
     
    	/**
    	 * The adapter is set whichever branch runs, so an open game popup sits over the list that
    	 * is already filled.
    	 */
    	protected void onPostExecute(String result) {
    		// A non-empty "Video" value from the stamp card info offers the slot game before the
    		// list is shown. PlayGame is null when a request failed.
    		if(PlayGame == null){
    			Util.displayToastFromResource(Activity_Select_Coupon.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
    		}else if(!PlayGame.equals("")){
    			LayoutInflater layoutInflater
   				 = (LayoutInflater)getBaseContext()
   				 .getSystemService(LAYOUT_INFLATER_SERVICE);
   				View popupView = layoutInflater.inflate(R.layout.popup_use_card, null);
   				popupWindow = new PopupWindow(
   				 popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

   				LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
   				TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
   				TextView txt_warn2 = (TextView) popupView.findViewById(R.id.txt_warn2);
   				
   				Button btn_use = (Button)popupView.findViewById(R.id.btn_use);
   				Button btn_not_use = (Button)popupView.findViewById(R.id.btn_not_use);
   				
   				btn_use.setText(AndroidApp.txt_play);
   				btn_not_use.setText(AndroidApp.txt_notplay);
   				txt_warn1.setText(AndroidApp.txt_PlayGame1);
   				txt_warn2.setText(AndroidApp.txt_PlayGame2);
   				 
   
   				popupLayout.setBackgroundResource(R.drawable.popup);
   				
   				btn_use.setOnClickListener(new Button.OnClickListener(){
   					@Override
   					public void onClick(View v) {
   				   		
   				   		// refreshCoupon makes the next onResume, for example after the video
   				   		// viewer closes, reload points and coupons.
   				   		mPlaySlotTask.execute();
   				   		refreshCoupon = true;
   				   		popupWindow.dismiss();
   				  	}});
   				btn_not_use.setOnClickListener(new Button.OnClickListener(){
   					@Override
   					public void onClick(View v) {
   				   		
   				   		popupWindow.dismiss();
   				  	}});
   				popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    		}
        
        // Each load makes a new adapter over the current listData, not an update to the old one.
        imageAdapter = new ImageAdapter(Activity_Select_Coupon.this, listData);
        listViewCoupon.setAdapter(imageAdapter);
        
        isLoadFinish = true;
        // The loading cover is hidden once the list is set.
        frameLoading.setVisibility(View.GONE);
    	}
     
    }
    
  //PlaySlot Task
  	class PlaySlotTask extends AsyncTask<String, String, String> {
  		/**
  		 * Records a slot play for the member at this shop and returns the "Video" URL from the
  		 * response. Any failure returns "".
  		 */
  		@Override
  		protected String doInBackground(String... arg0) {
  		    String Vedio_Url = "";
  			try {
  				result_data = sp.MemberPlaySlot(Mem_Id,Shop_ID);
  				String DataResult = result_data.getProperty(0).toString();
  				Log.i("PlaySlot", DataResult);
  				
  				
  				try {
  					JSONObject jsonResult = new JSONObject(DataResult);
  					Vedio_Url = jsonResult.getString("Video");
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
  			// An empty URL means the play failed or returned no video, and nothing opens.
  			// Otherwise the URL is passed to whichever app handles video with ACTION_VIEW.
  			if(!Vedio_Url.equals("")){
  				Intent intent = new Intent(Intent.ACTION_VIEW);
  			    intent.setDataAndType(Uri.parse(Vedio_Url), "video/*");
  			    startActivity(intent);
  			}
  		}
   
  	}
     
    /**
     * Holds one row's views. The adapter stores it as the row tag, and the click handler reads it
     * back.
     */
    class ViewHolder
    {
    	ImageView coupon_card;
    	RelativeLayout layout_coupon1;
    	RelativeLayout layout_coupon2;
    	ImageView imageview;
       	TextView txt_title;
    	TextView txt_desc;
    	TextView txt_mark;
    	int id;
    	
    }
}
