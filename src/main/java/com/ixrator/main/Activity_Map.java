/*
 * Shows a map of nearby shops, shop members and other users' emotion posts around the device's
 * position. onResume first checks GPS through alertMessageNoGps, then registers a location
 * listener. The first fix stores Lat_Me/Lon_Me and starts DataLoadTask, which calls the SOAP
 * search, parses the JSON into listDataShop and listDataEmo, and downloads marker images as
 * encoded strings. onPostExecute draws the markers through MarkinMap, which picks one of three
 * drawing methods by ShowType. Each drawing method rebuilds mapInfo, which onInfoWindowClick reads
 * to open a detail screen. The filter rows change ShowType and redraw from the lists already
 * loaded, without a new request.
 */
package com.ixrator.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Registers itself with the map in onCreate, so info-window taps arrive at onInfoWindowClick.
 */
public class Activity_Map extends FragmentActivity implements
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Holds the raw SOAP response of the latest search, written by DataLoadTask.doInBackground.
	 */
	public static SoapObject result_data;
	GoogleMap Gmap;

	Soap_Webservice sp = new Soap_Webservice();

	public static String selectedType = "Me";

	public static String SearchModeShow = "Map";
	static boolean isUpdate = false;
	String  Lang;
	/**
	 * Category filters sent with every search, empty by default; being static, they keep their
	 * values across instances of this activity.
	 */
	static String SubCategory = "";
	static String SubChildCategory = "";
	/**
	 * Text shown in the progress dialog: first while waiting for a fix, then while loading.
	 */
	static String LoadText;
	/**
	 * One map per emotion post with keys Mem_Username, MemEmo_Lat, MemEmo_Long, MemEmoTxt_Text,
	 * Type "Emo", and Emo_Img, a downloaded bitmap encoded by Util.BitMapToString; null until the
	 * first load starts.
	 */
	ArrayList<HashMap<String, String>> listDataEmo;
	/**
	 * Shops and shop members share the same keys, and Type is "Shop" or "ShopMember"; Shop_Logo is
	 * an encoded bitmap, or an empty string when the shop has no logo.
	 */
	ArrayList<HashMap<String, String>> listDataShop;

	String Mem_Id;
	ProgressDialog dialog;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Null until the first location fix; static, so a later instance starts with the last known
	 * position.
	 */
	static Double Lat_Me, Lon_Me;
	DataBase db;
	JSONArray jemotion;
	JSONArray jshop;
	String PathImg;
	/**
	 * Drawable used for the next shop marker; it has a default value and is overwritten by
	 * setMarkImg before each shop marker is added.
	 */
	int resourceId;
	/**
	 * Marker filter: "0" shows all, "1" shops only, "2" emotions only.
	 */
	String ShowType = "";
	ValueHolder vh = ValueHolder.getSingletonObject();
	// marker id -> shop id / user name, marker title -> marker type
	HashMap<String, String> mapInfo;

	boolean isLoadFinish = false;
	boolean isGPSOpen = false;

	/**
	 * Looks up the marker's type by its title, then the shop id by the marker id, in the two
	 * entries the drawing methods store for each marker. For example, title "Cafe A" maps to
	 * "Shop", so ShopDetail_Activity opens with that marker's Shop_ID. Emotion markers match
	 * neither branch, so tapping them does nothing.
	 */
	public void onInfoWindowClick(Marker marker) {
		Log.i("click", marker.getTitle());

		if (mapInfo.get(marker.getTitle()).equals("Shop")) {
			Log.i("click ID", mapInfo.get(marker.getId()));
			Intent intent = new Intent(this, ShopDetail_Activity.class);
			intent.putExtra("Shop_ID", mapInfo.get(marker.getId()));
			startActivity(intent);
		} else if (mapInfo.get(marker.getTitle()).equals("ShopMember")) {
			Log.i("click ID", mapInfo.get(marker.getId()));
			Intent intent = new Intent(this, Acitivity_Detail_Shop_Member.class);
			intent.putExtra("Shop_ID", mapInfo.get(marker.getId()));
			startActivity(intent);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		// Base URL prefix for emotion images, completed in doInBackground.
		PathImg = getResources().getString(R.string.txt_ImgPathEmo);

		resourceId = R.drawable.mark_entertainment;

		isLoadFinish = false;
		// Starts on the "all" filter, matching checkbox 1 being shown as checked below.
		ShowType = "0";
		Log.i("SubCategory", SubCategory);

		db = new DataBase(this);
		db.open();
		// Member id read from the local database and sent with the search request.
		Mem_Id = db.ShowUserID();
		db.close();
		Lang = AndroidApp.AppLanguage;

		Log.i("Mem_Id", Mem_Id);

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout2);
		LinearLayout layout3 = (LinearLayout) findViewById(R.id.layout3);
		ImageView img_checkBox1 = (ImageView) findViewById(R.id.img_checkBox1);
		img_checkBox1.setImageResource(R.drawable.checkbox_checked);
		ImageView img_checkBox2 = (ImageView) findViewById(R.id.img_checkBox2);
		ImageView img_checkBox3 = (ImageView) findViewById(R.id.img_checkBox3);
		
		TextView txt_feeling=(TextView)findViewById(R.id.txt_feeling);
		txt_feeling.setText(AndroidApp.txt_CurrentFeeling);
		TextView txt_shop=(TextView)findViewById(R.id.txt_shop);
		txt_shop.setText(AndroidApp.txt_Shop);
		TextView txt_showall=(TextView)findViewById(R.id.txt_showall);
		txt_showall.setText(AndroidApp.txt_SelectAll);
		
		

		LinearLayout LinearLayout_show = (LinearLayout) findViewById(R.id.LinearLayout_show);
		// The filter panel stays hidden until layout_check is tapped.
		LinearLayout_show.setVisibility(View.GONE);

		Button btn_shoplist = (Button) findViewById(R.id.btn_shoplist);
		btn_shoplist.setText(AndroidApp.txt_Shop);
		LinearLayout layout_check = (LinearLayout) findViewById(R.id.layout_check);
		final ImageView img_check = (ImageView) findViewById(R.id.img_check);

		LinearLayout img_search = (LinearLayout) findViewById(R.id.img_search);
		ImageView img_icon1 = (ImageView) findViewById(R.id.img_icon1);
		ImageView img_icon2 = (ImageView) findViewById(R.id.img_icon2);
		ImageView img_icon3 = (ImageView) findViewById(R.id.img_icon3);
		ImageView img_icon4 = (ImageView) findViewById(R.id.img_icon4);

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		layout_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_check.setImageResource(R.drawable.icon_map_checked);
				LinearLayout_show.setVisibility(View.VISIBLE);

			}
		});

		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Activity_Map.this,
						Activity_Map_Search.class);

				// Before the first fix these extras carry the text "null", since String.valueOf of
				// a null Double gives "null".
				intent.putExtra("Lat_Me", String.valueOf(Lat_Me));
				intent.putExtra("Lon_Me", String.valueOf(Lon_Me));
				startActivityForResult(intent, 0);

			}
		});

		btn_shoplist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map.this,
						Activity_ShopList.class);
				startActivity(intent);
				// The shop list replaces this screen rather than stacking on it.
				finish();

			}
		});

		img_icon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to centre on before the first location fix.
				if (Lat_Me != null) Gmap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
						Lat_Me, Lon_Me)));

			}
		});
		img_icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map.this,
						Activity_Map_Share.class);
				intent.putExtra("Lat_Me", String.valueOf(Lat_Me));
				intent.putExtra("Lon_Me", String.valueOf(Lon_Me));
				startActivity(intent);

			}
		});

		img_icon3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map.this,
						Activity_AddShop.class);
				intent.putExtra("Lat_Me", String.valueOf(Lat_Me));
				intent.putExtra("Lon_Me", String.valueOf(Lon_Me));
				startActivity(intent);

			}
		});

		img_icon4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map.this,
						Activity_MyRoom.class);

				startActivity(intent);

			}
		});

		// Each of the three filter rows checks its own box, hides the panel, sets ShowType and
		// redraws from the loaded lists. No network call is made.
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				img_checkBox1.setImageResource(R.drawable.checkbox_checked);
				img_checkBox2.setImageResource(R.drawable.checkbox);
				img_checkBox3.setImageResource(R.drawable.checkbox);
				LinearLayout_show.setVisibility(View.GONE);
				ShowType = "0";
				MarkinMap();
				img_check.setImageResource(R.drawable.icon_map_check);

			}
		});

		layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				img_checkBox1.setImageResource(R.drawable.checkbox);
				img_checkBox2.setImageResource(R.drawable.checkbox_checked);
				img_checkBox3.setImageResource(R.drawable.checkbox);
				LinearLayout_show.setVisibility(View.GONE);
				ShowType = "1";
				MarkinMap();
				img_check.setImageResource(R.drawable.icon_map_check);

			}
		});

		layout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				img_checkBox1.setImageResource(R.drawable.checkbox);
				img_checkBox2.setImageResource(R.drawable.checkbox);
				img_checkBox3.setImageResource(R.drawable.checkbox_checked);
				LinearLayout_show.setVisibility(View.GONE);
				ShowType = "2";
				MarkinMap();
				img_check.setImageResource(R.drawable.icon_map_check);

			}
		});

		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_canvas);
		// Registering this activity here routes info-window taps to onInfoWindowClick.
		Gmap = mySupportMapFragment.getMap();
		Gmap.setOnInfoWindowClickListener(this);

		// Must be set here because alertMessageNoGps in onResume reads it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Sets isGPSOpen when GPS is on; otherwise it shows the settings dialog and nothing loads
		// on this resume. Returning from settings triggers onResume again and re-checks.
		alertMessageNoGps();

		// Data loads only once per activity instance. isLoadFinish is set only after DataLoadTask
		// completes without error. Until then, every resume with GPS on registers a new listener
		// and shows a new dialog; onPause removes and dismisses the previous ones.
		if (!isLoadFinish) {
			if (isGPSOpen) {
				LoadText = "Check My Location...";
				dialog = new ProgressDialog(Activity_Map.this);
				dialog.setMessage(LoadText);
				dialog.show();				
				locationListener = new LocationListener() {

					public void onLocationChanged(Location location) {
						Lat_Me = location.getLatitude();
						Lon_Me = location.getLongitude();
						LoadText = "Loading...";
						// Reuses the dialog shown by the same onResume, so the message moves from
						// locating to loading.
						dialog.setMessage(LoadText);

						// only the first fix is needed
						locationManager.removeUpdates(this);

						 new DataLoadTask().execute();

					}

					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}
				};

				// The same listener is registered with the network and GPS providers (1000 ms
				// minimum interval, 0 m minimum distance). Whichever fix arrives first is used,
				// and removeUpdates(this) drops both registrations.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0,locationListener);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						locationListener);

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// locationListener is non-null only after a GPS-on resume created it together with the
		// dialog, so dialog is set whenever this branch runs.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			dialog.dismiss();
		}
	}

	class DataLoadTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs off the UI thread because it performs the SOAP call and every image download. It
		 * returns null on success and "Error" on any exception.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			// The lists are replaced before the request. If parsing throws partway, the catch
			// below keeps whatever entries were already added. onPostExecute still runs, draws
			// them and tells the user the load failed.
			listDataEmo = new ArrayList<HashMap<String, String>>();
			listDataShop = new ArrayList<HashMap<String, String>>();
			try {

				Log.i("SubCategory..", SubCategory);
				Log.i("SubChildCategory..", SubChildCategory);
				result_data = sp.ShopSeach(String.valueOf(Lat_Me),
						String.valueOf(Lon_Me), Mem_Id, SubCategory,
						SubChildCategory);
				Log.i("result_data...", String.valueOf(result_data));
				// The response's "return" property carries a JSON string. Its shop_return,
				// shop_member_return and emo_return objects must all be present, or getJSONObject
				// throws and the catch below returns "Error".
				String DataResult = result_data.getProperty("return").toString();
				JSONObject json = new JSONObject(DataResult);

				String ShopReturn = json.getJSONObject("shop_return").getString("Return");

				String ShopMemReturn = json.getJSONObject("shop_member_return").getString("Return");
				
				String EmoReturn = json.getJSONObject("emo_return").getString("Return");

				// Each section is read only when its Return flag is exactly "True"; otherwise its
				// list gets no entries from that section.
				if (ShopReturn.equals("True")) {

					jshop = json.getJSONArray("shop");
					Log.i("jshop", String.valueOf(jshop));
					for (int i = 0; i < jshop.length(); i++) {
						HashMap<String, String> map_shop = new HashMap<String, String>();

						JSONObject c = jshop.getJSONObject(i);
						//========= Load Shop ========//
						map_shop.put("Shop_ID", c.getString("Shop_ID"));
						map_shop.put("Shop_Name", c.getString("Shop_Name"));
						map_shop.put("Shop_Lat", c.getString("Shop_Lat"));
						map_shop.put("Shop_Long", c.getString("Shop_Long"));
						map_shop.put("SubCat_Img", c.getString("SubCat_Img"));
						map_shop.put("Type", "Shop");

						// The logo is downloaded and encoded now so drawing needs no network. An
						// empty Shop_Logo_Android leaves Shop_Logo empty, and the category
						// drawable is used instead.
						if (!c.getString("Shop_Logo_Android").equals("")) {
							map_shop.put("Shop_Logo", Util.BitMapToString(Util
									.getBitmapFromURL(c
											.getString("Shop_Logo_Android"))));
						} else {
							map_shop.put("Shop_Logo", "");
						}

						listDataShop.add(map_shop);

					}

				}
				
				                 if(ShopMemReturn.equals("True"))
				                 {
				                	 Log.i("Load shop_member","shop_member");
				                	 JSONArray jmshop=json.getJSONArray("shop_member");
				                	 Log.i("shop_member",String.valueOf(jmshop));
				                	 for (int i = 0; i < jmshop.length(); i++) {
										HashMap<String, String> map_shop = new HashMap<String, String>();

										JSONObject c = jmshop.getJSONObject(i);
										//========= Load Shop ========//
										map_shop.put("Shop_ID", c.getString("ShopMem_ID"));
										map_shop.put("Shop_Name", c.getString("ShopMem_Name"));
										map_shop.put("Shop_Lat", c.getString("ShopMem_Lat"));
										map_shop.put("Shop_Long", c.getString("ShopMem_Lon"));
										map_shop.put("SubCat_Img", c.getString("Icon_Img"));
										map_shop.put("Type", "ShopMember");
										map_shop.put("Shop_Logo","");
										
										listDataShop.add(map_shop);

									}
				                	 
				                 }
				
				
				
				
				if (EmoReturn.equals("True")){
				jemotion = json.getJSONArray("emotion");
				Log.i("emotion", String.valueOf(jemotion));

				
			    

				for (int i = 0; i < jemotion.length(); i++) {

					HashMap<String, String> map_emo = new HashMap<String, String>();

					JSONObject c = jemotion.getJSONObject(i);
					//=== Load Emotion ==//
					Bitmap emoBitmap = Util.getBitmapFromURL(PathImg
							+ c.getString("Emo_Img") + "_a.png");
					Log.i("Emo_Img",
							PathImg + c.getString("Emo_Img") + "_a.png");

					map_emo.put("Mem_Username", c.getString("Mem_Username"));
					map_emo.put("MemEmo_Lat", c.getString("MemEmo_Lat"));
					map_emo.put("MemEmo_Long", c.getString("MemEmo_Long"));
					map_emo.put("Emo_Img", Util.BitMapToString(emoBitmap));
					map_emo.put("MemEmoTxt_Text",
							c.getString("MemEmoTxt_Text"));
					map_emo.put("Type", "Emo");

					listDataEmo.add(map_emo);

				}
				}
				
				

			} catch (Exception e) {
				// Network, JSON or missing-key failures all end parsing here. The string becomes
				// the toast text in onPostExecute.
				return "Error";
			}

			return null;
		}

		// after completing http call
		@Override
		protected void onPostExecute(String res) {

			// This is not set when the load failed, so the next onResume loads again.
			isLoadFinish = res == null;
			// closing progress dialog
			dialog.dismiss();
			// A toast appears only when loading failed.
			if (res != null) Util.displayToastFromResource(Activity_Map.this, Toast.LENGTH_LONG, Gravity.CENTER, null, res);
            MarkinMap();
			// Zoom 16 around the fix; Lat_Me and Lon_Me are set before the task starts, so they
			// are not null here.
			Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					Lat_Me, Lon_Me), 16.0f));

		}

	}

	/**
	 * Any exception while drawing is swallowed, so a bad coordinate silently stops the remaining
	 * markers. A filter tap before the first load reaches here with null lists, so the map is left
	 * cleared with no message.
	 */
	private void MarkinMap() {
		try {

			if (ShowType.equals("0")) {
				// All
				LoadDataOnMap();

			}

			if (ShowType.equals("1")) {
				// Shop
				LoadShopOnMap();

			}

			if (ShowType.equals("2")) {
				// Emotion
				LoadEmoOnMap();

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Clears the map and starts a new mapInfo so entries for removed markers do not linger. Shops
	 * are drawn first, then emotions, and each marker adds an id entry and a title-to-type entry.
	 */
	private void LoadDataOnMap() {
		Gmap.clear();

		mapInfo = new HashMap<String, String>();
		// ============ Shop ==============
		for (int i = 0; i < listDataShop.size(); i++) {
			Double Shop_Lat, Shop_Lon;
			Shop_Lat = Double
					.parseDouble(listDataShop.get(i).get("Shop_Lat"));
			Shop_Lon = Double.parseDouble(listDataShop.get(i)
					.get("Shop_Long"));
			// A shop with a logo uses its downloaded bitmap as the icon. Otherwise it uses the
			// category drawable that setMarkImg has just resolved into resourceId.
			if (!listDataShop.get(i).get("Shop_Logo").equals("")) {
				setMarkImg(listDataShop.get(i).get("SubCat_Img"));
				Marker marker = Gmap
						.addMarker(new MarkerOptions()
								.position(new LatLng(Shop_Lat, Shop_Lon))
								.icon(BitmapDescriptorFactory
										.fromBitmap(Util.StringToBitMap(listDataShop
												.get(i).get("Shop_Logo"))))
								.title(listDataShop.get(i).get("Shop_Name")));
				mapInfo.put(marker.getId(), listDataShop.get(i).get("Shop_ID"));
				mapInfo.put(marker.getTitle(), listDataShop.get(i).get("Type"));

			} else {
				setMarkImg(listDataShop.get(i).get("SubCat_Img"));
				Marker marker = Gmap.addMarker(new MarkerOptions()
						.position(new LatLng(Shop_Lat, Shop_Lon))
						.icon(BitmapDescriptorFactory.fromResource(resourceId))
						.title(listDataShop.get(i).get("Shop_Name")));
				mapInfo.put(marker.getId(), listDataShop.get(i).get("Shop_ID"));
				mapInfo.put(marker.getTitle(), listDataShop.get(i).get("Type"));

			}

		}

		// ============ Emotion ================

		for (int i = 0; i < listDataEmo.size(); i++) {
			Double MemEmo_Lat, MemEmo_Lon;
			MemEmo_Lat = Double.parseDouble(listDataEmo.get(i).get(
					"MemEmo_Lat"));
			MemEmo_Lon = Double.parseDouble(listDataEmo.get(i).get(
					"MemEmo_Long"));
			Log.i("Mem_Username ", ":"
					+ listDataEmo.get(i).get("Mem_Username"));

			Marker marker = Gmap
					.addMarker(new MarkerOptions()
							.position(new LatLng(MemEmo_Lat, MemEmo_Lon))

							.icon(BitmapDescriptorFactory.fromBitmap(Util
									.StringToBitMap(listDataEmo.get(i).get(
											"Emo_Img"))))
							.title(listDataEmo.get(i).get("Mem_Username"))
							.snippet(
									listDataEmo.get(i).get("MemEmoTxt_Text")));
			// For emotion markers, the id entry holds the user name rather than a shop id.
			mapInfo.put(marker.getId(), listDataEmo.get(i).get("Mem_Username"));
			mapInfo.put(marker.getTitle(), listDataEmo.get(i).get("Type"));

		}
	}

	/**
	 * Draws only the emotion posts, with the text as the info-window snippet, and records each
	 * marker's type as "Emo".
	 */
	private void LoadEmoOnMap() {
		Gmap.clear();

		mapInfo = new HashMap<String, String>();

		for (int i = 0; i < listDataEmo.size(); i++) {
			Double MemEmo_Lat, MemEmo_Lon;
			MemEmo_Lat = Double.parseDouble(listDataEmo.get(i).get(
					"MemEmo_Lat"));
			MemEmo_Lon = Double.parseDouble(listDataEmo.get(i).get(
					"MemEmo_Long"));

			Marker marker = Gmap
					.addMarker(new MarkerOptions()
							.position(new LatLng(MemEmo_Lat, MemEmo_Lon))

							.icon(BitmapDescriptorFactory.fromBitmap(Util
									.StringToBitMap(listDataEmo.get(i).get(
											"Emo_Img"))))
							.title(listDataEmo.get(i).get("Mem_Username"))
							.snippet(
									listDataEmo.get(i).get("MemEmoTxt_Text")));
			mapInfo.put(marker.getId(), listDataEmo.get(i).get("Mem_Username"));
			mapInfo.put(marker.getTitle(), "Emo");

		}

	}

	/**
	 * Draws only shops and shop members, always with the category drawable, even when a logo was
	 * downloaded.
	 */
	private void LoadShopOnMap() {

		Gmap.clear();

		mapInfo = new HashMap<String, String>();

		for (int i = 0; i < listDataShop.size(); i++) {
			Double Shop_Lat, Shop_Lon;
			Shop_Lat = Double
					.parseDouble(listDataShop.get(i).get("Shop_Lat"));
			Shop_Lon = Double.parseDouble(listDataShop.get(i)
					.get("Shop_Long"));

			setMarkImg(listDataShop.get(i).get("SubCat_Img"));
			Gmap.addMarker(new MarkerOptions()
					.position(new LatLng(Shop_Lat, Shop_Lon))
					.icon(BitmapDescriptorFactory.fromResource(resourceId))
					.title(listDataShop.get(i).get("Shop_Name"))
					.snippet(listDataShop.get(i).get("Shop_Name")));
			Marker marker1 = Gmap.addMarker(new MarkerOptions()
					.position(new LatLng(Shop_Lat, Shop_Lon))
					.icon(BitmapDescriptorFactory.fromResource(resourceId))
					.title(listDataShop.get(i).get("Shop_Name")));
			// Only marker1 is recorded, so info-window lookups resolve through its id and title.
			mapInfo.put(marker1.getId(), listDataShop.get(i).get("Shop_ID"));
			mapInfo.put(marker1.getTitle(), listDataShop.get(i).get("Type"));

		}
	}

	// strips the 4-character file extension and resolves the drawable id
	private void setMarkImg(String pathImg) {

		// Example: "cafe.png" becomes "cafe". A name shorter than four characters makes substring
		// throw, which MarkinMap catches. getIdentifier returns 0 when no drawable has that name.
		String word = pathImg.substring(0, pathImg.length() - 4);

		resourceId = getResources().getIdentifier(word, "drawable",
				getPackageName());

	}




	/**
	 * Checks only the GPS provider, even though network fixes are also requested later. The dialog
	 * cannot be dismissed with back. The settings button opens location settings, and cancel just
	 * closes the dialog, leaving isGPSOpen false so no load starts.
	 */
	private void alertMessageNoGps() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(AndroidApp.txt_enabal_location)
					.setCancelable(false)
					.setPositiveButton(AndroidApp.txt_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton(AndroidApp.txt_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		}else {
			// Once set, this stays true for this instance; no shown code resets it.
			isGPSOpen=true;
		}
	}

}
