/*
 * Shows one shop's detail screen. It reads the shop id from the launching intent, passes it to the
 * promotion and review fragments, then runs DataLoadTask in the background to fetch the shop
 * record and gallery from the SOAP service. When that finishes, the record fills the labels and
 * the map marker, decides which controls are visible, and starts DataLoadComemntTask and
 * DataLoadImgTask; those two must wait because they read Shop_ID, ImgBanner and shop_gallery from
 * that first load. The fields are the state shared between the UI thread and the tasks: background
 * work writes them and onPostExecute reads them. Votes go through VoteRateTask, and ListAdapter
 * rebuilds the comment rows on every comment load, including on resume when the static
 * upDateComment flag is "YES".
 */
package com.ixrator.ui.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.main.Activity_Add_Comment;
import com.ixrator.main.Activity_Map_Route;
import com.ixrator.main.Activity_Share;
import com.ixrator.main.HorizontalLayout;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;
import com.ixrator.ui.branch.ShopBranchList_Activity;
import com.ixrator.ui.review.ShopReviewList_Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Most fields are set by findViewById in onCreate or by the async tasks below, and are null until
 * then.
 */
public class ShopDetail_Activity extends FragmentActivity{
	
	    
	    ImageView img_icon;
	    ImageView img_Logo;
	    ImageView img_vdo;

	 	ListView listViewComment;
	 	ProgressBar progressBar_preview;
	 	
	 	HorizontalScrollView myHScrollView;
	 	HorizontalLayout galleryLayout;
	 	
	    /**
	     * Top bar that is moved by translation over the scrolling content, both by the scroll
	     * listener and by DataLoadImgTask.
	     */
	    FrameLayout tabbar_black; 
	    
	    TextView txt_shopName;
	    TextView txt_rate;
	    TextView txtCategory;
	    TextView txtLocation;
	    TextView txtAddress;
	    TextView txtPrice;
	    TextView txtPhone;
	    TextView txtServices;
	    TextView txtDetail;
	    
	    LinearLayout layout1;
	    LinearLayout layout_rate;
	    LinearLayout layout_Booking;
	    LinearLayout layout_review;
	    LinearLayout layout_promotion;
	    LinearLayout layout_detail;
	    
	    RelativeLayout layout_preview;
	    
	    Button btn_Route;
	    Button btn_Facebook;
	    Button btn_branch;
	    Button btn_Booking;
	    
	    GoogleMap Gmap;
	    private ImageLoader imageLoader;
	    SupportMapFragment mySupportMapFragment;
	    ExampleScrollView scrollView1;
	    RelativeLayout top_menu;
	    
	    /**
	     * Raw arrays from the shop detail reply, written in DataLoadTask.doInBackground and read
	     * later on the UI thread; they stay null if that request fails.
	     */
	    JSONArray shop_info;
	    JSONArray shop_gallery;
	    JSONArray shop_comment;
	    
	    /**
	     * Built in DataLoadImgTask: each entry holds the two gallery paths plus the mobile image,
	     * downloaded and turned into a string by Util.BitMapToString.
	     */
	    ArrayList<HashMap<String, String>> listGalleryData;
	
		ArrayList<HashMap<String, String>> listCommentData;
	
		ProgressDialog dialog;
	    DataBase db;
	    
		ValueHolder vh;
	    String ShopFacebook;
		String ShopName;
		int rate;
		
		int branchNum;
		
		/**
		 * Written by the comment task: "OK" after a full load, "NO" after any caught failure; its
		 * onPostExecute rebuilds the list only on "OK".
		 */
		String strException;
		String Mem_Id;
		String Shop_ID = "";
		/**
		 * Public static, so code outside this activity can request a comment reload; onResume
		 * reloads when it equals "YES", and onCreate resets it to "NO".
		 */
		public static String upDateComment;
		
		/**
		 * Filled from the intent extras; the booking decision in DataLoadTask uses the reply's own
		 * Shop_Reserve value, not this one.
		 */
		String Shop_Reserve = "";
		
		private Soap_Webservice sp = new Soap_Webservice();
		/**
		 * Shared by DataLoadTask and DataLoadComemntTask; the comment task only starts after
		 * DataLoadTask's background work has ended, so in the shown flow their writes do not
		 * overlap.
		 */
		SoapObject result_data;
		
		/**
		 * Boxed, so they stay null when the reply has no coordinates; String.valueOf then gives
		 * "null" in the route extras.
		 */
		Double Lat_Shop;
		Double Lon_Shop;
		
		private ListAdapter listCommentAdapter;
		
		Bitmap bm_Banner;
		Bitmap bm_Promotion;
		String ImgBanner = "";
		String ImgPromotion = "";
		String VdoUrl = "";
		/**
		 * "YES" lets a tap on layout_rate send a vote. It starts empty, so taps before
		 * DataLoadTask finishes do nothing, and VoteRateTask sets it to "NO" afterwards.
		 */
		String Shop_CanRate = "";
		/**
		 * Becomes "YES" when the member's shop list contains this Shop_ID, otherwise it stays
		 * "NO".
		 */
		String UserHasPoint;
		
		
		 public void onDestroy(){
		      super.onDestroy();
		 }
		
		 @Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
						// Window features must be requested before setContentView adds content, so
						// this order is required.
						requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			
			 		setContentView(R.layout.activity_shop_detail2);
									  
					    rate= 0;
					    branchNum = 0;
				        vh = ValueHolder.getSingletonObject();
				        UserHasPoint = "NO";
				        upDateComment = "NO";
					    // The local database is opened only to read the member id, which the shop
					    // detail, member shop list and vote requests all send.
					    db = new DataBase(this);
						db.open();
						Mem_Id = db.ShowUserID();
						db.close();
			    	  
					//get data from previous activity
						Bundle bundle = getIntent().getExtras();
						// getExtras() returns null when the intent carries no extras, so this
						// activity must be started with a "Shop_ID" extra.
						Shop_ID = bundle.getString("Shop_ID");
						Shop_Reserve = bundle.getString("Shop_Reserve");
						
						Log.i("Shop_ID", Shop_ID);
			    	  
			    	  
			    	  //lazy load pic
			    			imageLoader = new ImageLoader(getApplicationContext());
			    			galleryLayout = (HorizontalLayout) findViewById(R.id.mygallery);
			    			myHScrollView= (HorizontalScrollView) findViewById(R.id.myHScrollView);
			    	  
			    			// Load Map
					        try {
						    	// Wrapped so that a missing map fragment or map does not stop
						    	// onCreate; in that case Gmap may stay null.
						    	mySupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_canvas);
						        Gmap = mySupportMapFragment.getMap();
						        Gmap.getUiSettings().setZoomControlsEnabled(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
			    	  
			    	  
					       //set Label Text	  	  
					        setText();
							//Fragment Promotion		       
					        ShopPromotionFragment fragmentPromotion = (ShopPromotionFragment) getFragmentManager().findFragmentById(R.id.fragment_shopPromotion);
					        // Both fragments receive the intent's Shop_ID here, before
					        // DataLoadTask may replace it with Shop_Main_ID. They come from the
					        // framework fragment manager, while the map comes from the support
					        // manager.
					        fragmentPromotion.loadShopPromotionData(Shop_ID);
					   //Fragment Review	       
					        ShopReviewList_Fragment fragmentReview = (ShopReviewList_Fragment) getFragmentManager().findFragmentById(R.id.fragment_shopReview);
					        fragmentReview.loadShopReviewData(Shop_ID);
		  
		        
				    //Find id       
						top_menu = (RelativeLayout) findViewById(R.id.top_menu);
						layout1 = (LinearLayout) findViewById(R.id.layout1);
						layout_review = (LinearLayout) findViewById(R.id.layout_review);
						layout_promotion = (LinearLayout) findViewById(R.id.layout_promotion);
						layout_Booking = (LinearLayout) findViewById(R.id.layout_Booking);
						layout_detail = (LinearLayout) findViewById(R.id.layout_detail1);
						layout_rate = (LinearLayout) findViewById(R.id.layout_rate);
						 
				        tabbar_black = (FrameLayout)findViewById(R.id.tabbar_black);
						
					    layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
					    progressBar_preview = (ProgressBar)findViewById(R.id.progressBar_preview);
					    
					    scrollView1 = (ExampleScrollView) findViewById(R.id.scrollView1);
					    
			
						txt_shopName = (TextView)findViewById(R.id.txt_shopName);
						txt_rate = (TextView)findViewById(R.id.txt_rate);
						txtCategory = (TextView)findViewById(R.id.txtCategory);
						txtLocation = (TextView)findViewById(R.id.txtLocation);
						txtAddress = (TextView)findViewById(R.id.txtAddress);
						txtPrice = (TextView)findViewById(R.id.txtPrice);
						txtPhone = (TextView)findViewById(R.id.txtPhone);
						txtServices = (TextView)findViewById(R.id.txtServices);
						txtDetail = (TextView)findViewById(R.id.txtDetail);
					    
					    btn_Booking = (Button)findViewById(R.id.btn_Booking);
					    
					    img_Logo = (ImageView)findViewById(R.id.img_Logo);
					    img_icon = (ImageView)findViewById(R.id.img_icon);
					    img_vdo = (ImageView)findViewById(R.id.img_vdo); 
					    
					    listViewComment = (ListView)findViewById(R.id.listViewComment);
			      	    
					    btn_Route = (Button)findViewById(R.id.btn_Route);
					    btn_branch = (Button)findViewById(R.id.btn_branch);
					    btn_Facebook = (Button)findViewById(R.id.btn_Facebook);
						
					    Button btn_share = (Button)findViewById(R.id.btn_share);
					    Button btn_comment = (Button)findViewById(R.id.btn_comment);
					   
					    btn_share.setText(AndroidApp.txt_share);
					    btn_comment.setText(AndroidApp.txt_comment);
					    btn_Route.setText(AndroidApp.txt_route);
					    btn_Booking.setText(AndroidApp.txt_booking);
					    
				//set skin
					    tabbar_black.setBackgroundColor(Color.parseColor("#333333"));
				
					    //Btn Click	
					     LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
						 img_back_btn.setOnClickListener(new View.OnClickListener() {
						    	
						    	public void onClick(View v) {
						    		finish();
						    	}
						 });
						 
						 btn_share.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									Intent intent = new Intent(ShopDetail_Activity.this,Activity_Share.class);
									// The share screen gets a web page address built from the
									// current Shop_ID.
									intent.putExtra("url", "http://www.shop-portal.example/th/shop_detail.php?Shop_ID="+Shop_ID);
									startActivity(intent);
			    				}
						});
						 
						 btn_comment.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									Intent intent = new Intent(ShopDetail_Activity.this,Activity_Add_Comment.class);
									intent.putExtra("Shop_ID", Shop_ID);
									startActivity(intent);
			    				}
						});
						 
						 layout_rate.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									// A vote is sent only while the server reports that the shop
									// can still be rated; the progress dialog opened here is
									// dismissed in VoteRateTask.onPostExecute.
									if (Shop_CanRate.equals("YES")) {
										dialog = ProgressDialog.show(ShopDetail_Activity.this, "", "Loading...", true);
										new VoteRateTask().execute("");
									}
			    				}
						});
						 
						 btn_Route.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									// The coordinates are sent as strings; if the reply had no
									// location they arrive as "null".
									Intent intent = new Intent(ShopDetail_Activity.this, Activity_Map_Route.class);
									intent.putExtra("Name", ShopName);
									intent.putExtra("ShopLat", String.valueOf(Lat_Shop));
									intent.putExtra("ShopLon", String.valueOf(Lon_Shop));
									startActivity(intent);
			    				}
						 
						 });
						 
						 //click to play vdo
						 img_vdo.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									  // VdoUrl is empty until the shop record arrives, and the
									  // preview layout holding img_vdo is made visible only when
									  // it is not empty.
									  Log.i("VdoUrl", VdoUrl);
										Intent videoClient = new Intent(Intent.ACTION_VIEW);
										videoClient.setData(Uri.parse(VdoUrl));
										startActivity(videoClient);
			    				}
						 });
						 
						 btn_Facebook.setOnClickListener(new View.OnClickListener() {
						    								
								 public void onClick(View v) {
									 if (ShopFacebook != null && !ShopFacebook.equals("")) {
										 String url = "fb://profile/" + ShopFacebook;
										 Intent i = new Intent(Intent.ACTION_VIEW);
									        i.setData(Uri.parse(url));
											startActivity(i);
									 }
			    				}
						 });
						 
						 layout_Booking.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									 Intent intent = new Intent(ShopDetail_Activity.this, Activity_BookingAdd.class);			
									 intent.putExtra("paramShopID", Shop_ID);
									 intent.putExtra("paramShopName", ShopName);
									 startActivity(intent);
			    				}
						 });
				 
						 
						 scrollView1.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {
								
								@Override
								public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt) {
									int scrollY = scrollView1.getScrollY();
									
									// Pins the bar to the bottom of the logo until the scroll
									// passes that point, then moves it with the scroll so it stays
									// at the top. With a 300px logo and a 60px bar, scrollY 100
									// puts the bar at 240 and scrollY 300 puts it at 300.
									float newY = Math.max(img_Logo.getHeight() - tabbar_black.getHeight(), scrollY);
									ViewCompat.setTranslationY(tabbar_black, newY);
									
									// The bar is dark only once it follows the scroll. At scrollY
									// 100 the translation is 240, so it stays transparent; at
									// scrollY 300 both values are 300, so it turns dark.
									if (scrollY >= tabbar_black.getTranslationY()) {
										tabbar_black.setBackgroundColor(Color.parseColor("#333333"));
									}else {
										tabbar_black.setBackgroundColor(Color.TRANSPARENT);
									}
								}
							});

	        
     //-----set API--------------------
						  try {
						    	  
						    	  // Starts the load chain: this task's onPostExecute launches the
						    	  // comment and image tasks.
						    	  new DataLoadTask().execute("");
						      
							} catch (Exception e) {
							      strException = "NO";	  
								e.printStackTrace();
							}
			 
						  
						  
			}
			
	/**
	 * Has the (View) shape of a layout click handler. The banner bitmap is handed over through a
	 * static field instead of the intent, so it is null if DataLoadImgTask has not finished yet.
	 */
	public void gotoBranchList(View v) {
		
		 ShopBranchList_Activity.bmLogoShop = bm_Banner;
	   	 Intent intent = new Intent (this,ShopBranchList_Activity.class); 
	   	intent.putExtra("Shop_ID", Shop_ID);
	   	intent.putExtra("Shop_Name", ShopName);
	   	intent.putExtra("Shop_Rate", String.valueOf(rate));
	   	intent.putExtra("ShopFacebook", ShopFacebook);
	   	
	   	startActivity(intent);

	}
			 @Override
			 protected void onResume() {
				 super.onResume();
				 
				 // onResume also runs right after onCreate, but the flag is "NO" at that point, so
				 // the first comment load comes only from DataLoadTask.
				 if (upDateComment.equals("YES")) {
					 new DataLoadComemntTask().execute("");
					}
			 }
			 
			 @SuppressLint("NewApi")
			 private int getScreenWidth(){
			        Display display = getWindowManager().getDefaultDisplay();
			        Point size = new Point();
			        display.getSize(size);
			        return size.x;
			    }
			 
			 /**
			  * Layout for shops with more than one branch: hides the detail block and the route
			  * button, shows the branch button and makes layout1 a strip one third of the screen
			  * width tall, so a 1080px-wide screen gives 360px.
			  */
			 private void updateDesign(){
				 layout_detail.setVisibility(View.GONE);
					btn_Route.setVisibility(View.GONE);
					btn_branch.setVisibility(View.VISIBLE);
					
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int w = displaymetrics.widthPixels;
					
					LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(w, w / 3);
					lp.setMargins(0, 0, 0, 0);
					layout1.setLayoutParams(lp);
			 }
				
				/**
				 * Shows a full-screen popup that asks the user to scan a QR code. The scan button
				 * launches the scan intent with request code 0 and closes the popup; the cancel
				 * button only closes it.
				 */
				private void PopupQR(){
					
					LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.popup_use_card, null);               
					final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);				    		
				 
						LinearLayout viewGroup = (LinearLayout) popupView.findViewById(R.id.popup);
						viewGroup.setBackgroundResource(R.drawable.popup);
						
						TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);	
				 
						Button btn_use = (Button) popupView.findViewById(R.id.btn_use);
						Button btn_not_use = (Button) popupView.findViewById(R.id.btn_not_use);	
						 
						btn_use.setText(AndroidApp.txt_scan);
						btn_not_use.setText(AndroidApp.txt_cancel);	
						 
						txt_warn1.setText("Please Sacn QR Code for Keep point");
						 
				//Btn Click
						btn_use.setOnClickListener(new View.OnClickListener() {					    		    	  	    	  

			    			public void onClick(View v) {	    		
			    				Intent intent = new Intent("com.ixrator.client.android.SCAN");		
		                        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");	                                                           

		                        startActivityForResult(intent, 0);   
								
		                        popupWindow.dismiss();
							}
						});
			    		
						btn_not_use.setOnClickListener(new View.OnClickListener() {

			    			public void onClick(View v) {
			    				popupWindow.dismiss();
							}		    					    
			    		});
			    		
						popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);	
				
			 }
					
			 
			    	//Setlist height
			    	private void setListHeight() {
			    	    int listviewElementsheight = 0;   
			    	    for (int i = 0; i < listCommentAdapter.getCount(); i++) 
			    	    {     
			    	        // Passing null as convertView inflates a fresh row on every pass, so
			    	        // the cost grows with the number of comments.
			    	        View mView = listCommentAdapter.getView(i, null, listViewComment);    
			    	        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			    	                      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));    
			    	        listviewElementsheight += mView.getMeasuredHeight();
			    	    }
			    	    		    	    
			    	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listViewComment.getLayoutParams();
			    	    lp.height = listviewElementsheight;
			    	    listViewComment.setLayoutParams(lp);
			    	}
			    	
					//URL to Bitmap
					public static Bitmap getBitmapFromURL(String src) {
			                Bitmap bitmap = null;
			        		try {
			                      URL url = new URL(src);
			                      HttpURLConnection connection = (HttpURLConnection) url
			                                    .openConnection();
			                      connection.setDoInput(true);
			                      connection.connect();
			                      InputStream input = connection.getInputStream();
			                      bitmap = BitmapFactory.decodeStream(input);
			                            
			                } catch (IOException e) {
			                      e.printStackTrace();
			                }
			                
			          return bitmap;
			    	}
			    	
			    	//Load Text
			    	private void setText() {
					
						TextView lbl_promotion = (TextView) findViewById(R.id.lbl_promotion);
						TextView lbl_preview = (TextView) findViewById(R.id.lbl_preview);
						TextView lbl_comment = (TextView) findViewById(R.id.lbl_comment);
						TextView lbl_title_review = (TextView) findViewById(R.id.lbl_title_review);
						TextView lbl_category = (TextView) findViewById(R.id.lbl_category);
						TextView lbl_zone = (TextView) findViewById(R.id.lbl_zone);
						TextView lbl_location = (TextView) findViewById(R.id.lbl_location);
						TextView lbl_minprice = (TextView) findViewById(R.id.lbl_minprice);
						TextView lbl_phone = (TextView) findViewById(R.id.lbl_phone);
						TextView lbl_ServicesTime = (TextView) findViewById(R.id.lbl_ServicesTime);
						TextView lbl_detail = (TextView) findViewById(R.id.lbl_detail);
					
						lbl_promotion.setText(AndroidApp.txt_promotion);
						lbl_preview.setText(AndroidApp.txt_photo_vdo);
						lbl_comment.setText(AndroidApp.txt_comment);
						lbl_title_review.setText(AndroidApp.txt_review);
						lbl_category.setText(AndroidApp.txt_category);
						lbl_zone.setText(AndroidApp.txt_zone);
						lbl_location.setText(AndroidApp.txt_location);
						lbl_minprice.setText(AndroidApp.txt_minimum_price);
						lbl_phone.setText(AndroidApp.txt_phone);
						lbl_ServicesTime.setText(AndroidApp.txt_operation_hours);
						lbl_detail.setText(AndroidApp.txt_detail);
						
					}
			    	
			    	/**
			    	 * Fetches the shop record off the main thread, then applies it on the main
			    	 * thread.
			    	 */
			    	class DataLoadTask extends AsyncTask<String, String, String> {
			  	      protected void onPreExecute() {
			  	        
			  	        
			  	      }
			  	      protected String doInBackground(String... params) {  
			  	    	try {
			  	    		
			  	    		try {

			  		    		// Property 0 of the reply is a JSON object whose "shop_info" and
			  		    		// "shop_gallery" arrays are kept for the UI and the image task.
			  		    		result_data = sp.ShopDetail(Mem_Id,Shop_ID);	
			  		    		
		  		    			String DataResult = result_data.getProperty(0).toString();
		  		    	    	Log.i("DataResult",DataResult);
		  		    	    	
		  					    JSONObject json = new JSONObject(DataResult);    		 
		  					    
		  					    shop_info = json.getJSONArray("shop_info");
		  					    shop_gallery = json.getJSONArray("shop_gallery");
		  					    
		  					   
		  					  // A second request fetches the member's shop list. A matching
		  					  // Shop_ID sets UserHasPoint and the loop stops at the first match; a
		  					  // JSON error here is caught locally, so the shop data parsed above
		  					  // is still kept.
		  					  SoapObject memberShops = sp.GetMemberShopList(Mem_Id);	
		  					  		Log.i("GetMemberShopList",String.valueOf(memberShops));
		  					  		if (memberShops.getPropertyCount() > 0) {
		  					  			
		  					  		String ShopList = memberShops.getProperty("return").toString();
		  					  		try {
		  					  			
		  					              JSONArray jarr = new JSONArray(ShopList);

		  				           
		  				            
		  				            for(int i=0; i < jarr.length(); i++){
		  				            	JSONObject c = jarr.getJSONObject(i);

		  				              
		  				                      if (Shop_ID.equals(c.getString("Shop_ID"))) {
		  				                    	  UserHasPoint = "YES";
		  				                    	  break;
										  }
		  				            
		  				            }
		  				            
		  				        } catch (JSONException e) {
		  				            e.printStackTrace();
		  				        }
			  					  	
			  		    		}

			  			    
			  	    	} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
			  			    
			  	    	} catch (JSONException e) {
			  	    		e.printStackTrace();
			  	    	}	
			  	      
			  	      return "";
			  	      }
			  	      
			  	      /**
			  	       * Runs on the main thread; if doInBackground failed, shop_info is null and
			  	       * the generic catch takes over, leaving only the labels set by setText.
			  	       */
			  	      protected void onPostExecute(String res) {
			  	    	  try {
			  				      JSONObject c = shop_info.getJSONObject(0);
			  				   
			  					  
			  					  // Shop_ID is replaced by Shop_Main_ID, so the comment load
			  					  // started below and every later tap (share, comment, booking,
			  					  // vote, branches) uses that id rather than the one from the
			  					  // intent.
			  					  Shop_ID = c.getString("Shop_Main_ID");
			  					  ShopName = c.getString("Shop_Name");
			  				  
			  				      
			  				      txt_shopName.setText(ShopName);
			  				      txtCategory.setText(c.getString("Cat_Name"));
			  				      txtLocation.setText(c.getString("Zone_Name"));
			  				      txtAddress.setText(c.getString("Shop_Access"));
			  				      txtPrice.setText(c.getString("Shop_Price"));
			  				      
			  				      // parseInt throws NumberFormatException on a non-numeric rate;
			  				      // the outer catch of Exception then skips every step below,
			  				      // including the comment and image loads.
			  				      rate = Integer.parseInt(c.getString("Shop_Rate"));
			  				      txt_rate.setText("Like+ " + String.valueOf(rate));
			  				      txtPhone.setText(c.getString("Shop_Phone"));
			  				      txtServices.setText(c.getString("Shop_Service_Time"));
			  				      txtDetail.setText(c.getString("Shop_Detail"));
			  				      
			  				      Shop_CanRate = c.getString("Shop_CanRate");
			  				      ShopFacebook = c.getString("Shop_FB");
			  				      
			  				      ImgPromotion = c.getString("Shop_Promotion");
			  				      ImgBanner = c.getString("Shop_Logo");
			  				      VdoUrl = c.getString("Shop_Preview");
			  				      
			  				      // This local value, not the field from the intent, decides the
			  				      // booking button: any value other than "0" shows it.
			  				      String Shop_Reserve = c.getString("Shop_Reserve");
			  				      
			  				      // The camera move and the marker happen only when both
			  				      // coordinates are non-empty; the camera centres on the shop at
			  				      // zoom level 15.
			  				      if (!c.getString("Shop_Lat").equals("") && !c.getString("Shop_Lon").equals("")) {
														
									   Lat_Shop = Double.parseDouble(c.getString("Shop_Lat"));
									   Lon_Shop = Double.parseDouble(c.getString("Shop_Lon"));
									   
									   Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat_Shop, Lon_Shop), 15));
									   Gmap.addMarker(new MarkerOptions().position(new LatLng(Lat_Shop,Lon_Shop)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
								}
			  				    
			  				      
			  				      if (!Shop_Reserve.equals("0"))
			  				    	  layout_Booking.setVisibility(View.VISIBLE);
										 

			  				      if (!VdoUrl.equals(""))
			  				    	  layout_preview.setVisibility(View.VISIBLE);
			  				     
			  				      
			  				      //Branch Setting  
			  				      if (Integer.parseInt(c.getString("Shop_Branch"))  > 1) {

			  				    	  	branchNum = Integer.parseInt(c.getString("Shop_Branch"));
			  					  		updateDesign();
			  							
			  						}
			  				      
			  				      // Only an exact "NO" greys the rate button; "YES" and any other
			  				      // value leave the default background.
			  				      if ((!Shop_CanRate.equals("YES"))) {
			  					      if (Shop_CanRate.equals("NO")) {
			  					    	  layout_rate.setBackgroundResource(R.drawable.gray_button);
			  								}
									}

			  				//set Facebook
			  				      if (ShopFacebook == null || ShopFacebook.equals("")) {
			  				    	  btn_Facebook.setVisibility(View.GONE);
								}
			  				      		
			  				      
			  				// Started only now because both tasks depend on values parsed above:
			  				// the comment task on Shop_ID, and the image task on ImgBanner,
			  				// ImgPromotion and shop_gallery.
			  				new DataLoadComemntTask().execute("");		      
			  				new DataLoadImgTask().execute("");
			  				
			  	    	  } catch (JSONException e) {
			  	    		e.printStackTrace();
			  	    		Log.e("Error", String.valueOf(e));
			  	    	  } catch (Exception e) {
			  	    		  Log.e("Error2", String.valueOf(e));
					}			    
			  	      }
			    	}
			    	/**
			    	 * Downloads the banner, promotion and gallery images in the background, then
			    	 * scales and places them on the main thread.
			    	 */
			    	class DataLoadImgTask extends AsyncTask<String, String, String> {

			  	      protected String doInBackground(String... params) {  
			  	    	try {
			  	    			URL url = new URL(ImgBanner);
			  	    	        // The banner and gallery loads share one try. A failure
			  	    	        // on the banner URL skips the promotion and the gallery, and
			  	    	        // listGalleryData is not built.
			  	    	        bm_Banner = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			  	    	        
			  	    	      try {
			  	    	      URL url2 = new URL(ImgPromotion);
			  	    	     bm_Promotion = BitmapFactory.decodeStream(url2.openConnection().getInputStream());
			  	    	      } catch (IOException e) {
			  	    	    	  // a shop without a promotion picture still gets its gallery
			  	    	    	  e.printStackTrace();
			  	    	      }
			  	    	      	
			  	    	// Rebuilt from shop_gallery; each entry downloads its mobile image
			  	    	// synchronously, so the task takes as long as all the downloads together.
			  	    	listGalleryData = new ArrayList<HashMap<String, String>>();

			  				for (int i = 0; i < shop_gallery.length(); ++i) {
				        	    HashMap<String, String> map_gallery = new HashMap<String, String>();
				        	    
				        	    JSONObject json = shop_gallery.getJSONObject(i);
				        	    
				        	      map_gallery.put("Gallery_Mobile_Path",json.getString("Gallery_Mobile_Path"));
				        	      map_gallery.put("Gallery_Orginal_Path",json.getString("Gallery_Orginal_Path"));
					        	      map_gallery.put ("ImgPath", Util.BitMapToString(getBitmapFromURL(json.getString("Gallery_Mobile_Path"))));
				        	      
				        	      listGalleryData.add(map_gallery);
				        	      
				        	      Log.i("Gallery_Orginal_Path", json.getString("Gallery_Orginal_Path"));
				        	 }
			  			    
			  	    	} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
			  	    		e.printStackTrace();	
			  	    	}
			  	    	return "";
			  	      }
			  	      
			  	      protected void onPostExecute(String res) {
			  	    	  try {
			  					     
			  	    		  DisplayMetrics displaymetrics = new DisplayMetrics();
			  	    		  getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			  	    		  // galleryLayout gets the full display width.
			  	    		  int w = displaymetrics.widthPixels;
			  	    		  
			  	    		  galleryLayout.setWidth(w);
			  	    		  		        
			  				        	  // Scales the banner to the screen width and keeps its
			  				        	  // aspect ratio: a 600x200 image on a 1080px screen gives
			  				        	  // a factor of 1.8 and a 1080x360 bitmap. A null
			  				        	  // bm_Banner or a null listGalleryData ends in the catch,
			  				        	  // which still hides the progress bar.
			  				        	  int imageWidth=bm_Banner.getWidth();
			  				        	  int imageHeight=bm_Banner.getHeight();
			  				        	  int newWidth = getScreenWidth();
			  				        	  float scaleFactor = (float)newWidth/(float)imageWidth;
			  				        	  int newHeight = (int)(imageHeight * scaleFactor);
			  				        	  
			  				        	bm_Banner= Bitmap.createScaledBitmap(bm_Banner, newWidth, newHeight, true);
			  				        	// The promotion picture is forced to the banner's new
			  				        	// size, whatever its own proportions are.
			  				        	if (bm_Promotion != null)
			  				        		bm_Promotion= Bitmap.createScaledBitmap(bm_Promotion, newWidth, newHeight, true);
			  				        	
			  				        	galleryLayout.add(listGalleryData);
			  				  
			  				        	img_Logo.setImageBitmap(bm_Banner);
			  				        	
			  				        	img_vdo.setImageBitmap(bm_Banner);
			  				        	
			  				        	// The icon is scaled to img_icon's measured height, using
			  				        	// the original banner height: a 90px height against a
			  				        	// 200px banner gives a factor of 0.45 and a 270x90 icon. A
			  				        	// measured height of 0 makes createScaledBitmap throw, and
			  				        	// the catch absorbs it.
			  				        	int newH = img_icon.getMeasuredHeight();
			  				        	scaleFactor = (float)newH/(float)imageHeight;
			  				        	int newW = (int)(imageWidth * scaleFactor);
			  				      Bitmap bm_icon= Bitmap.createScaledBitmap(bm_Banner, newW, newH, true); 
			  				            img_icon.setImageBitmap(bm_icon);
			  				            
			  				            progressBar_preview.setVisibility(View.GONE);
			  				            
			  				            tabbar_black.setBackgroundColor(Color.TRANSPARENT);
			  				        	// Places the bar at the bottom of the scaled banner, which
			  				        	// is 360 - 60 = 300 in the example above; Math.max keeps
			  				        	// the value from going below 0.
			  				        	float newY = Math.max(newHeight - tabbar_black.getHeight(), 0);
			  				            ViewCompat.setTranslationY(tabbar_black, newY);

			  	    	  } catch (Exception e) {
			  	    		progressBar_preview.setVisibility(View.GONE);
					}			    
			  	      }
			    	}
				//Load comments
						class DataLoadComemntTask extends AsyncTask<String, String, String> {
				    @Override
				    protected String doInBackground(String... params) {
				  try {
					  // Uses the current Shop_ID, which after DataLoadTask is Shop_Main_ID;
					  // property 0 of the reply must parse as a JSON array.
					  result_data = sp.LoadComment(Shop_ID);
				    	String DataResult = result_data.getProperty(0).toString();
				    	Log.i("shop_comment",DataResult);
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

				return "";
				    }
				    
				    protected void onPostExecute(String res) {
				  	  try {

								if (strException.equals("OK")) {

								// An empty array still produces an adapter, so the list is cleared
								// and setListHeight sets its height to 0.
								listCommentData = new ArrayList<HashMap<String, String>>();

								if (shop_comment.length() > 0) {
									for (int i = 0; i < shop_comment.length(); ++i) {
						        	    HashMap<String, String> map_comment = new HashMap<String, String>();
						        	    
						        	    JSONObject json = shop_comment.getJSONObject(i);
						        	    
						        	      map_comment.put("Emo_Path",json.getString("Emo_Path"));
						        	      map_comment.put("Comment_Detail",json.getString("Comment_Detail"));
						        	      map_comment.put("Mem_Username",json.getString("Mem_Username"));
						        	      map_comment.put("Comment_Date",json.getString("Comment_Date"));
						        	      	
						        	      listCommentData.add(map_comment);
						        	      
						        	 }
								}

				                    listCommentAdapter = new ListAdapter(ShopDetail_Activity.this,
				                            listCommentData);
				                    listViewComment.setAdapter(listCommentAdapter);
				                    // Scrolls back to the top after the list is replaced;
				                    // setListHeight then resizes the list to fit all rows.
				                    scrollView1.smoothScrollTo(0, 0);
				                    setListHeight();

								}
						

				  } catch (JSONException e) {
						e.printStackTrace();
				  } 
				    }
						}	
						
						
				        /**
				         * Sends one vote for this member and shop.
				         */
				        class VoteRateTask extends AsyncTask<String, String, String> {
						    @Override
						    protected String doInBackground(String... params) {
						  try {
							    // Return and Message are read but not kept; a reply that lacks
							    // either key throws JSONException, which is only logged.
							    String DataResult = sp.AddShopRate(Mem_Id,Shop_ID).getProperty(0).toString();
					            Log.i("DataResult",DataResult);
					            JSONObject c = new JSONObject(DataResult);    		 
					            
				                c.getString("Return");
				                c.getString("Message");

				         			        
						  } catch (IOException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						
						return "";
						    }
						    
						    protected void onPostExecute(String res) {
					  	    		dialog.dismiss();
					  	    		// The shown count is advanced locally rather than re-read from
					  	    		// the server, and Shop_CanRate becomes "NO" so the rate
					  	    		// listener ignores further taps.
					  	    		rate++;
					  	    		txt_rate.setText("Like+ " + String.valueOf(rate));
					  	    		layout_rate.setBackgroundResource(R.drawable.gray_button);
					  	    		Shop_CanRate = "NO";
						    }
				        }
	
	//ListAdapter		
	public class ListAdapter extends BaseAdapter {   	

		private ImageLoader imageLoader;
		
		ViewHolder holder;
		Activity activity;
	    ArrayList<HashMap<String, String>> listData;
	    private LayoutInflater mInflater;
	    
	    
	    /**
	     * Adapter for the comment rows; each item is a map with the Mem_Username, Comment_Date,
	     * Comment_Detail and Emo_Path keys built in DataLoadComemntTask. The list is kept as
	     * passed, the inflater comes from the outer activity, and each adapter creates its own
	     * ImageLoader.
	     */
	    public  ListAdapter(Activity _activity,ArrayList<HashMap<String, String>> _listData) {
	           activity = _activity;
	           listData = _listData;
	           mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           imageLoader = new ImageLoader(ShopDetail_Activity.this.getApplicationContext());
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

	   
	    /**
	     * Caches a row's views in the row's tag so that recycled rows skip findViewById.
	     */
	    class ViewHolder {
	           TextView txt_user;
	   	    TextView txt_date;
	   	    TextView txt_comment;
	   	    ImageView img_profile;
	   	    
	   	    RelativeLayout layout;
	   	    
	   	    
	   	    int id;         

	    }
	    

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				ViewGroup parent){
	    	  

	
	        // When convertView is null, a new row is inflated and its holder is stored as the tag;
	        // otherwise the holder is taken from the recycled row. The holder field is reassigned
	        // on every call, so it only refers to the row currently being bound.
	        if (convertView == null) {
	        	  holder = new ViewHolder();

	            convertView = mInflater.inflate(R.layout.activity_list_item_comment, null);
	            holder.img_profile = (ImageView)convertView.findViewById(R.id.img_profile);
	       	    
	            holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
	           
	            holder.txt_comment =  (TextView) convertView.findViewById(R.id.txt_comment);
	            holder.txt_user =  (TextView) convertView.findViewById(R.id.txt_user);
	            holder.txt_date =  (TextView) convertView.findViewById(R.id.txt_date);
	            
	  
	            convertView.setTag(holder);
	            

	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        
	        holder.txt_user.setText(listData.get(position).get("Mem_Username"));
		    holder.txt_date.setText(listData.get(position).get("Comment_Date"));
		    holder.txt_comment.setText(listData.get(position).get("Comment_Detail"));

	        // The image view's tag is set to the same Emo_Path that is handed to ImageLoader for
	        // this position.
	        holder.img_profile.setTag(listData.get(position).get("Emo_Path"));
	        imageLoader.DisplayImage(listData.get(position).get("Emo_Path"),activity , holder.img_profile);
	        
		    
		    return convertView;  
	 

	}
	}
}
