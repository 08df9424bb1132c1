/*
 * Shows one shop's detail screen. onCreate reads Shop_ID and Shop_Reserve from the intent extras
 * and the member ID from the local DataBase, wires the buttons, then starts DataLoadTask. That
 * task fetches shop info, gallery entries and the member's shop list over SOAP, then fills the
 * views and map on the UI thread. Only after that parse succeeds does it start DataLoadComemntTask
 * for comments and DataLoadImgTask for banner, promotion and gallery bitmaps. The stages pass data
 * through activity fields rather than task results, so each one reads fields the one before it
 * wrote; onResume reloads comments whenever the static upDateComment flag reads "YES".
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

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

public class Acitivity_Detail_Shopx extends FragmentActivity {

	/**
	 * Stays null when the map fragment or its map could not be obtained in onCreate; DataLoadTask
	 * checks it before moving the camera.
	 */
	GoogleMap Gmap;
	DataBase db;
	/**
	 * Read once from the local DataBase in onCreate and sent with ShopDetail, GetMemberShopList
	 * and AddShopRate.
	 */
	String Mem_Id;
	String Shop_ID = "";
	private Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	/**
	 * Set to "OK" or "NO" by DataLoadComemntTask, whose onPostExecute builds the list only on
	 * "OK"; onCreate also sets "NO" if starting DataLoadTask throws.
	 */
	String strException;
	/**
	 * shop_info and shop_gallery are written by DataLoadTask on its worker thread and shop_comment
	 * by DataLoadComemntTask; each is read in the matching onPostExecute or the image task started
	 * after it.
	 */
	JSONArray shop_info, shop_gallery, shop_comment;
	TextView txt_shopName, txt_rate;
	TextView txtCategory, txtLocation, txtAddress, txtPrice, txtPhone,
			txtServices, txtDetail;
	/**
	 * UserHasPoint is "YES" or "NO" and picks what btn_mypoint opens; Shop_CanRate stays empty
	 * until shop info loads, so the rate button does nothing before then.
	 */
	String ShopName, UserHasPoint, ImgBanner = "", ImgPromotion = "",
			VdoUrl = "", Shop_CanRate = "", Shop_Reserve = "";
	Button btn_Route, btn_Facebook, btn_Rate;
	ImageView img_Logo, img_vdo, img_promotion;
	/**
	 * Public and static, so it outlives this instance; onCreate resets it to "NO" and onResume
	 * reloads comments while it reads "YES".
	 */
	public static String upDateComment;
	ValueHolder vh;
	HorizontalLayout galleryLayout;
	HorizontalScrollView myHScrollView;
	String ShopFacebook;
	/**
	 * Downloaded on DataLoadImgTask's worker thread, then scaled to screen width on the UI thread.
	 */
	Bitmap bm_Banner, bm_Promotion;
	/**
	 * Gallery maps hold the two gallery paths plus ImgPath, the downloaded image run through
	 * Util.BitMapToString; comment maps hold the four keys ListAdapter reads.
	 */
	ArrayList<HashMap<String, String>> listGalleryData,
			listCommentData;
	/**
	 * One shared reference: DataLoadTask.onPreExecute and the rate click each assign it, and the
	 * matching onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Boxed Doubles, so they stay null when the shop has no coordinates; the route button then
	 * passes the string "null" through String.valueOf.
	 */
	Double Lat_Shop, Lon_Shop;
	RelativeLayout layout_preview;
	ProgressBar progressBar_preview,progressBar_promo;
	ListView listViewComment;
	/**
	 * Parsed from Shop_Rate; after a successful vote VoteRateTask adds one locally instead of
	 * reloading the shop.
	 */
	int rate = 0;
	private ListAdapter listAdapter;
	ScrollView scrollView1;

	private AdView adView;

	@Override
	public void onDestroy() {
		// Releases the banner ad view before the superclass destroy; the null check skips this if
		// adView was never assigned.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_shop_detail);

		vh = ValueHolder.getSingletonObject();
		UserHasPoint = "NO";
		upDateComment = "NO";

		// For Ads
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		// The database is opened only long enough to read the member ID and is closed at once.
		db = new DataBase(this);
		db.open();
		Mem_Id = db.ShowUserID();
		db.close();
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply Shop_ID; it is later compared with equals in DataLoadTask and
		// appended to the share link.
		Shop_ID = bundle.getString("Shop_ID");
		Shop_Reserve = bundle.getString("Shop_Reserve");
		Log.i("Shop_ID", Shop_ID);
		galleryLayout = (HorizontalLayout) findViewById(R.id.mygallery);
		myHScrollView = (HorizontalScrollView) findViewById(R.id.myHScrollView);

		// If the map fragment or map cannot be obtained, the exception is swallowed and Gmap may
		// stay null. DataLoadTask then leaves the map out.
		try {
			SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_canvas);
			Gmap = mySupportMapFragment.getMap();
			Gmap.getUiSettings().setZoomControlsEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fills only the section labels; the field views below are looked up afterwards and are
		// not touched by setText.
		setText();

		layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
		progressBar_preview = (ProgressBar) findViewById(R.id.progressBar_preview);
		progressBar_promo = (ProgressBar) findViewById(R.id.progressBar_promo);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		txt_shopName = (TextView) findViewById(R.id.txt_shopName);
		txt_rate = (TextView) findViewById(R.id.txt_rate);
		txtCategory = (TextView) findViewById(R.id.txtCategory);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtServices = (TextView) findViewById(R.id.txtServices);
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		img_Logo = (ImageView) findViewById(R.id.img_Logo);
		img_vdo = (ImageView) findViewById(R.id.img_vdo);
		img_promotion = (ImageView) findViewById(R.id.img_promotion);
		listViewComment = (ListView) findViewById(R.id.listView1);
		btn_Route = (Button) findViewById(R.id.btn_Route);
		btn_Facebook = (Button) findViewById(R.id.btn_Facebook);
		Button btn_share = (Button) findViewById(R.id.btn_share);
		Button btn_comment = (Button) findViewById(R.id.btn_comment);
		Button btn_mypoint = (Button) findViewById(R.id.btn_mypoint);
		// Button captions, like the labels in setText, come from static strings on AndroidApp.
		btn_share.setText(AndroidApp.txt_share);
		btn_comment.setText(AndroidApp.txt_comment);
		btn_mypoint.setText(AndroidApp.txt_mypoint);
		btn_Route.setText(AndroidApp.txt_route);
		btn_Rate = (Button) findViewById(R.id.btn_Rate);
		btn_Rate.setBackgroundResource(R.drawable.btn_rate);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);

		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Acitivity_Detail_Shopx.this,
						Activity_Home.class);
				// With CLEAR_TOP, if a home activity is already in the task, the activities above
				// it, this one included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btn_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Activity_Map reads these static fields, so they are set before starting it.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Acitivity_Detail_Shopx.this,
						Activity_Map.class);
				startActivity(intent);
			}
		});

		final LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Acitivity_Detail_Shopx.this,
						Activity_Share.class);
				intent.putExtra("url",
						"http://www.shop-guide.example/th/shop_detail.php?Shop_ID="
								+ Shop_ID);
				startActivity(intent);
			}
		});

		btn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Acitivity_Detail_Shopx.this,
						Activity_Add_Comment.class);
				intent.putExtra("Shop_ID", Shop_ID);
				startActivity(intent);
			}
		});

		btn_mypoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Before DataLoadTask finishes this reads "NO" and shows the QR popup; once the
				// member's list is found to contain this shop it opens the stamp list instead.
				if (UserHasPoint.equals("YES")) {
					Intent intent = new Intent(Acitivity_Detail_Shopx.this,
							Activity_List_Stamp.class);
					intent.putExtra("Shop_ID", Shop_ID);
					intent.putExtra("Shop_Reserve", Shop_Reserve);
					startActivity(intent);
				} else if (UserHasPoint.equals("NO")) {
					PopupQR();
				}
			}
		});

		// For Rate
		btn_Rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignored unless loaded shop info said "YES"; a successful vote sets it to "NO",
				// so at most one vote succeeds per screen visit.
				if (Shop_CanRate.equals("YES")) {
					// VoteRateTask.onPostExecute dismisses this dialog in both its success and
					// failure paths.
					dialog = ProgressDialog.show(Acitivity_Detail_Shopx.this,
							"", "Loading...", true);
					new VoteRateTask().execute();
				}
			}
		});

		btn_Route.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Acitivity_Detail_Shopx.this,
						Activity_Map_Route.class);
				intent.putExtra("Name", ShopName);
				intent.putExtra("ShopLat", String.valueOf(Lat_Shop));
				intent.putExtra("ShopLon", String.valueOf(Lon_Shop));
				startActivity(intent);
			}
		});

		img_vdo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// VdoUrl is "" until DataLoadTask copies Shop_Preview into it, and the URI is
				// handed to whatever app handles ACTION_VIEW.
				Log.i("VdoUrl", VdoUrl);
				Intent videoClient = new Intent(Intent.ACTION_VIEW);
				videoClient.setData(Uri.parse(VdoUrl));
				startActivity(videoClient);
			}
		});

		// For Facebook
		btn_Facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until Shop_FB has been loaded as a non-empty value, which is then
				// put into a profile URI for an app that handles that scheme.
				if (ShopFacebook != null && !ShopFacebook.equals("")) {
					String url = "fb://profile/" + ShopFacebook;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			}
		});

		// Only a failure to start the task lands here; errors inside the task are handled by its
		// own catch blocks.
		try {
			new DataLoadTask().execute();
		} catch (Exception e) {
			strException = "NO";
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate always runs before this and sets the flag, so it is not null here.
		if (upDateComment.equals("YES")) {
			new DataLoadComemntTask().execute();
		}
	}

	/**
	 * Width in pixels of the default display; DataLoadImgTask scales banner and promotion bitmaps
	 * to it.
	 */
	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * Shows a full-screen popup offering to scan a QR code; Scan starts a scanner through an
	 * implicit intent with request code 0, and either button dismisses the popup.
	 */
	private void PopupQR() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.popup_use_card, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout popup = (LinearLayout) popupView.findViewById(R.id.popup);
		popup.setBackgroundResource(R.drawable.popup);

		TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
		Button btn_use = (Button) popupView.findViewById(R.id.btn_use);
		Button btn_not_use = (Button) popupView.findViewById(R.id.btn_not_use);
		btn_use.setText(AndroidApp.txt_scan);
		btn_not_use.setText(AndroidApp.txt_cancel);

		txt_warn1.setText("Please Sacn QR Code for Keep point");
		btn_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						"com.ixrator.client.android.SCAN");
				// Extra asking the receiving scanner for QR mode only.
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			}
		});

		btn_not_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// Centered on screen with no offset, using the popup's own view as the anchor token.
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sizes the comment list to a fixed 110 dp per row instead of measuring rows; at density 2.0 a
	 * row is 220 px, so 3 comments give a 660 px list and an empty list gets height 0. The cast
	 * requires the list's parent to be a LinearLayout.
	 */
	private void setListHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int rowHeightDp = 110;
		int rowHeightPx = (int) (metrics.density * rowHeightDp);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listViewComment
				.getLayoutParams();
		int heightDeviceView = listCommentData.size() * rowHeightPx;
		lp.height = heightDeviceView;
		listViewComment.setLayoutParams(lp);
	}

	/**
	 * Blocking download that must run off the main thread, as the gallery loop does; returns null
	 * on IOException or when BitmapFactory cannot decode the stream.
	 */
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

	/**
	 * Sets the section captions from AndroidApp's static strings; called from onCreate before the
	 * field views are looked up.
	 */
	private void setText() {
		TextView lbl_promotion = (TextView) findViewById(R.id.lbl_promotion);
		TextView lbl_photo = (TextView) findViewById(R.id.lbl_photo);
		TextView lbl_preview = (TextView) findViewById(R.id.lbl_preview);
		TextView lbl_comment = (TextView) findViewById(R.id.lbl_comment);
		TextView lbl_category = (TextView) findViewById(R.id.lbl_category);
		TextView lbl_location = (TextView) findViewById(R.id.lbl_location);
		TextView lbl_address = (TextView) findViewById(R.id.lbl_address);
		TextView lbl_minprice = (TextView) findViewById(R.id.lbl_minprice);
		TextView lbl_phone = (TextView) findViewById(R.id.lbl_phone);
		TextView lbl_ServicesTime = (TextView) findViewById(R.id.lbl_ServicesTime);
		TextView lbl_detail = (TextView) findViewById(R.id.lbl_detail);
		lbl_promotion.setText(AndroidApp.txt_promotion);
		lbl_photo.setText(AndroidApp.txt_photo);
		lbl_preview.setText(AndroidApp.txt_preview);
		lbl_comment.setText(AndroidApp.txt_comment);
		lbl_category.setText(AndroidApp.txt_category);
		lbl_location.setText(AndroidApp.txt_location);
		lbl_address.setText(AndroidApp.txt_address);
		lbl_minprice.setText(AndroidApp.txt_minimum_price);
		lbl_phone.setText(AndroidApp.txt_phone);
		lbl_ServicesTime.setText(AndroidApp.txt_operation_hours);
		lbl_detail.setText(AndroidApp.txt_detail);
	}

	/**
	 * First loading stage: the worker thread fills shop_info, shop_gallery and UserHasPoint, and
	 * the UI thread shows them and then starts the comment and image stages.
	 */
	class DataLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Acitivity_Detail_Shopx.this, "",
					"Loading...", true);
		}

		@Override
		protected String doInBackground(String... args) {
			// The returned string is always "" and onPostExecute ignores it; results travel
			// through fields.
			String result = "";
			try {
				// result_data is shared with DataLoadComemntTask, which overwrites it later.
				result_data = sp.ShopDetail(Mem_Id, Shop_ID);
				String DataResult = result_data.getProperty(0).toString();
				Log.i("DataResult", DataResult);
				JSONObject json = new JSONObject(DataResult);
				shop_info = json.getJSONArray("shop_info");
				shop_gallery = json.getJSONArray("shop_gallery");
				// Checks whether this shop is in the member's shop list; a match sets UserHasPoint
				// to "YES", which changes what btn_mypoint opens.
				SoapObject memberShops = sp.GetMemberShopList(Mem_Id);
				Log.i("GetMemberShopList", String.valueOf(memberShops));
				if (memberShops.getPropertyCount() > 0) {
					String ShopList = memberShops.getProperty("return").toString();
					try {
						JSONArray jarr = new JSONArray(ShopList);
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject c = jarr.getJSONObject(i);
							if (Shop_ID.equals(c.getString("Shop_ID"))) {
								UserHasPoint = "YES";
								// Stops at the first matching Shop_ID; a JSON error inside this
								// block is caught locally, so shop_info and shop_gallery set above
								// are kept.
								return result;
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			try {
				// Only the first element of shop_info is used.
				JSONObject c = shop_info.getJSONObject(0);
				ShopName = c.getString("Shop_Name");
				txt_shopName.setText(ShopName);
				txtCategory.setText(c.getString("Cat_Name"));
				txtLocation.setText(c.getString("Zone_Name"));
				txtAddress.setText(c.getString("Shop_Access"));
				txtPrice.setText(c.getString("Shop_Price"));
				// A Shop_Rate that is not an integer throws NumberFormatException, caught at the
				// generic handler below, which dismisses the dialog and skips the rest, including
				// starting the comment and image tasks.
				rate = Integer.parseInt(c.getString("Shop_Rate"));
				txt_rate.setText(String.valueOf(rate));
				txtPhone.setText(c.getString("Shop_Phone"));
				txtServices.setText(c.getString("Shop_Service_Time"));
				txtDetail.setText(c.getString("Shop_Detail"));
				Shop_CanRate = c.getString("Shop_CanRate");
				ShopFacebook = c.getString("Shop_FB");
				ImgPromotion = c.getString("Shop_Promotion");
				ImgBanner = c.getString("Shop_Logo");
				VdoUrl = c.getString("Shop_Preview");

				// An empty latitude or longitude skips the map, and then Lat_Shop and Lon_Shop
				// stay null. The camera zooms to level 15 on the shop and drops a red marker
				// there, when there is a map.
				if (c.getString("Shop_Lat").equals("")
						|| c.getString("Shop_Lon").equals("")) {
				} else {
					Lat_Shop = Double.parseDouble(c.getString("Shop_Lat"));
					Lon_Shop = Double.parseDouble(c.getString("Shop_Lon"));
					if (Gmap != null) {
						Gmap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(
										new LatLng(Lat_Shop, Lon_Shop), 15));
						Gmap.addMarker(new MarkerOptions()
								.position(new LatLng(Lat_Shop, Lon_Shop))
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
					}
				}

				// Dismissed here on success; both catch blocks also dismiss it, so the dialog
				// closes on every path through this method.
				dialog.dismiss();

				// Any other value leaves the btn_rate background set in onCreate.
				if (Shop_CanRate.equals("YES")) {
					btn_Rate.setBackgroundResource(R.drawable.red_button);
				} else if (Shop_CanRate.equals("NO")) {
					btn_Rate.setBackgroundResource(R.drawable.gray_button);
				}

				if (ShopFacebook.equals("") || ShopFacebook == null) {
					btn_Facebook.setVisibility(View.GONE);
				}

				// Started only after shop info parsed without error; each task fills its own part
				// of the screen.
				new DataLoadComemntTask().execute();
				new DataLoadImgTask().execute();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Log.e("Error", String.valueOf(e));
			} catch (Exception e) {
				dialog.dismiss();
				Log.e("Error2", String.valueOf(e));
			}
		}

		/**
		 * Downloads banner, promotion and every gallery image on the worker thread, storing
		 * results in activity fields for onPostExecute.
		 */
		class DataLoadImgTask extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... args) {

				try {
					// An empty or malformed banner URL throws MalformedURLException and aborts
					// everything after it; the gallery loop is reached only when both banner and
					// promotion streams opened.
					URL url = new URL(ImgBanner);
					bm_Banner = BitmapFactory.decodeStream(url
							.openConnection().getInputStream());

					// For Promotion
					URL url2 = new URL(ImgPromotion);
					bm_Promotion = BitmapFactory.decodeStream(url2
							.openConnection().getInputStream());

					// Built anew on each run; it is not created when an earlier download throws.
					listGalleryData = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < shop_gallery.length(); i++) {
						HashMap<String, String> map_gallery = new HashMap<String, String>();
						JSONObject json = shop_gallery.getJSONObject(i);
						map_gallery.put("Gallery_Mobile_Path",
								json.getString("Gallery_Mobile_Path"));
						map_gallery.put("Gallery_Orginal_Path",
								json.getString("Gallery_Orginal_Path"));
						// Gallery images are fetched one by one on this thread, each stored as a
						// string under ImgPath for galleryLayout.
						map_gallery
								.put("ImgPath",
										Util.BitMapToString(getBitmapFromURL(json
												.getString("Gallery_Mobile_Path"))));

						listGalleryData.add(map_gallery);
						Log.i("Gallery_Orginal_Path",
								json.getString("Gallery_Orginal_Path"));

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

			@Override
			protected void onPostExecute(String strFromDoInBg) {
				try {
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							displaymetrics);
					int w = displaymetrics.widthPixels;
					galleryLayout.setWidth(w);

					// Scales the banner to screen width keeping its ratio: a 600x300 banner on a
					// 1080 px screen gives scale 1.8 and height 540.
					int img_width = bm_Banner.getWidth();
					int img_height = bm_Banner.getHeight();
					int newWidth = getScreenWidth();
					float scaleWidth = (float) newWidth / (float) img_width;
					int h = (int) (img_height * scaleWidth);
					bm_Banner = Bitmap.createScaledBitmap(bm_Banner, newWidth, h,
							true);

					// The promotion bitmap gets the banner's target size, 1080x540 in that
					// example, whatever its own ratio.
					bm_Promotion = Bitmap.createScaledBitmap(bm_Promotion, newWidth,
							h, true);

					img_Logo.setImageBitmap(bm_Banner);
					galleryLayout.add(listGalleryData);
					img_Logo.setImageBitmap(bm_Banner);
					img_vdo.setImageBitmap(bm_Banner);
					img_promotion.setImageBitmap(bm_Promotion);
					
					//Show img promo
					img_promotion.setVisibility(View.VISIBLE);
					progressBar_promo.setVisibility(View.GONE);
					// Show img preview
					layout_preview.setVisibility(View.VISIBLE);
					progressBar_preview.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any failure, such as a banner that failed to download, hides both spinners
					// and leaves the images unset and the preview hidden.
					progressBar_preview.setVisibility(View.GONE);
					progressBar_promo.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Comment-row adapter; DataLoadComemntTask creates a new one around a fresh list on every
	 * load.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<HashMap<String, String>> listData;
		Activity activity;
		private ImageLoader imageLoader;

	    ViewHolder holder;

		public ListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> listData) {
			this.activity = activity;
			this.listData = listData;
			// Uses the outer activity's system service and application context, not the activity
			// passed in.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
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
		 * Reuses recycled rows through ViewHolder tags; the holder field is only a scratch slot
		 * overwritten on each call.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				// get the layout file
				convertView = mInflater.inflate(
						R.layout.activity_list_item_comment, null);

				// init the individual View's so we don't need to call
				// findViewById every time
				holder.img_profile = (ImageView) convertView.findViewById(R.id.img_profile);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
				holder.txt_user = (TextView) convertView.findViewById(R.id.txt_user);
				holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);

				// Store the holder with the view.
				convertView.setTag(holder);
			} else {
				// avoid going through the time-consuming findViewById()
				// operation
				holder = (ViewHolder) convertView.getTag();
			}

			// Gives each row an empty click handler, so a tap on a row runs nothing.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			holder.txt_user.setText(listData.get(position).get("Mem_Username"));
			 holder.txt_date.setText(listData.get(position).get("Comment_Date"));
			 holder.txt_comment.setText(listData.get(position).get("Comment_Detail"));
			// The image view's tag is set to the Emo_Path URL right before DisplayImage is called
			// with the same URL.
			holder.img_profile.setTag(listData.get(position).get("Emo_Path"));
			imageLoader.DisplayImage(listData.get(position).get("Emo_Path"),
					activity, holder.img_profile);

			return convertView;
		}

		class ViewHolder {
            int id;
            RelativeLayout layout;
            TextView txt_user;
            TextView txt_date;
            TextView txt_comment;
            ImageView img_profile;
        }
	}

	/**
	 * Loads the shop's comments into shop_comment, then rebuilds the list, adapter and list height
	 * on the UI thread; run after DataLoadTask and from onResume.
	 */
	class DataLoadComemntTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				result_data = sp.LoadComment(Shop_ID);
				String DataResult = result_data.getProperty(0).toString();
				Log.i("shop_comment", DataResult);
				shop_comment = new JSONArray(DataResult);
				// "OK" is set only when the call and the JSON parse both succeeded.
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

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			try {
				// doInBackground sets strException on every path before this runs, so it is not
				// null here.
				if (strException.equals("OK")) {
					listCommentData = new ArrayList<HashMap<String, String>>();
					// An empty array yields an empty list, an adapter with no rows and a list
					// height of 0.
					if (shop_comment.length() > 0) {
						for (int i = 0; i < shop_comment.length(); i++) {
							HashMap<String, String> map_comment = new HashMap<String, String>();
							JSONObject json = shop_comment.getJSONObject(i);
							map_comment.put("Emo_Path",
									json.getString("Emo_Path"));
							map_comment.put("Comment_Detail",
									json.getString("Comment_Detail"));
							map_comment.put("Mem_Username",
									json.getString("Mem_Username"));
							map_comment.put("Comment_Date",
									json.getString("Comment_Date"));

							listCommentData.add(map_comment);
						}
					}

					listAdapter = new ListAdapter(
							Acitivity_Detail_Shopx.this, listCommentData);
					listViewComment.setAdapter(listAdapter);

					// Scrolls the outer view back to the top before the list is resized.
					scrollView1.smoothScrollTo(0, 0);
					setListHeight();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one rating for this member and shop. The parsed Return and Message do not affect the
	 * screen; a failed call or an unreadable reply changes nothing and is told to the user.
	 */
	class VoteRateTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				String DataResult = sp.AddShopRate(Mem_Id, Shop_ID)
						.getProperty(0).toString();
				Log.i("DataResult", DataResult);
				JSONObject c = new JSONObject(DataResult);
				String Return = c.getString("Return");
				String Message = c.getString("Message");
				// Return is passed on whatever its value, and onPostExecute treats any non-null
				// result as success; only exceptions produce null.
				return Return;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			dialog.dismiss();
			if (strFromDoInBg == null) {
				Util.displayToastFromResource(Acitivity_Detail_Shopx.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			// Updates the count locally, then greys the button and blocks further clicks through
			// Shop_CanRate.
			rate++;
			txt_rate.setText(String.valueOf(rate));
			btn_Rate.setBackgroundResource(R.drawable.gray_button);
			Shop_CanRate = "NO";
		}
	}
}
