/*
 * Shows the route from the device's current location to one shop on a map. onCreate reads the
 * shop's name and coordinates from the intent extras, shows a blocking progress dialog and
 * registers one listener with both the GPS and network providers. The first fix stores the device
 * position and calls LoadMap, which drops the shop marker, centres the camera on the device and
 * starts DataLoadTask. That task fetches the directions document off the UI thread, then draws the
 * returned points as a red line and closes the dialog.
 */
package com.ixrator.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class Activity_Map_Route extends FragmentActivity   implements GoogleMap.OnInfoWindowClickListener{

	
	GoogleMap Gmap;
	String ShopName="";
	String ShopLat="";
    String ShopLon="";
   

	/**
	 * Route endpoints, set by LoadMap just before DataLoadTask starts and read by its background
	 * step.
	 */
	LatLng fromPosition;
	LatLng toPosition;
	/**
	 * Written by DataLoadTask's background step and read in its onPostExecute; AsyncTask makes the
	 * write visible on the UI thread.
	 */
	Document doc;
	DirectionGen directions;
	private ProgressDialog dialog;
	private LocationManager locationManager;
	private LocationListener locationListener;
    Double Lat_Me,Lon_Me;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_route);

		Bundle bundle = getIntent().getExtras();

		// LoadMap parses the two coordinate strings with Double.parseDouble, so a missing or
		// non-numeric value throws there, not here.
		ShopName = bundle.getString("Name");
		ShopLat = bundle.getString("ShopLat");
        ShopLon = bundle.getString("ShopLon");
       
        Log.i("ShopLat+ShopLon",ShopLat+","+ShopLon);

		directions = new DirectionGen();

		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_canvas);
		Gmap=mySupportMapFragment.getMap();
		Gmap.setOnInfoWindowClickListener(this);
		Gmap.setMyLocationEnabled(true);
		
		LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});
		
		// Not cancelable, so the dialog blocks the screen until DataLoadTask's onPostExecute
		// dismisses it.
		dialog=ProgressDialog.show(this,"","Loading ...");
		dialog.setCancelable(false);
		
		 // The route is loaded once, on the first location fix from either provider
		 locationListener = new LocationListener() {
	            public void onLocationChanged(Location location) {
	            	
	            	
	                Lat_Me = location.getLatitude();
	                Lon_Me = location.getLongitude();
	     
	                LoadMap();
	                // The same listener is registered with both providers, so this one call stops
	                // updates from both.
	                locationManager.removeUpdates(this);
	               

	              
	            }
	 
	            public void onStatusChanged(String provider, int status, Bundle extras) {}
	 
	            public void onProviderEnabled(String provider) {}
	 
	            public void onProviderDisabled(String provider) {}
	        };
	 
	            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		  
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops waiting for a fix when the screen is left before one arrives.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Needs Lat_Me and Lon_Me from a fix. The marker uses hue 30 on the 0–360 colour wheel, and
	 * the camera zooms to level 15 around the device, not the shop.
	 */
	private void LoadMap() {
	
		fromPosition = new LatLng(Lat_Me,Lon_Me);
		toPosition = new LatLng(Double.parseDouble(ShopLat),Double.parseDouble(ShopLon));
		
		Gmap.addMarker(new MarkerOptions().position(toPosition).icon(BitmapDescriptorFactory.defaultMarker(30)).title(ShopName));

		Gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 15));

		 new DataLoadTask().execute();
	}


	
	
	class DataLoadTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... voids) 
		{
            doc = directions.getDocument(fromPosition,toPosition);
			return null;
		}

		@Override
		protected void onPostExecute(String results)
		{
			// Points are added in list order, so the list order is the drawing order of the
			// 5-pixel red line.
			ArrayList<LatLng> directionPoint = directions.getDirection(doc);
			PolylineOptions routeLine = new PolylineOptions().width(5).color(Color.RED);

			for(int i = 0 ; i < directionPoint.size() ; i++) 
			{          
				routeLine.add(directionPoint.get(i));
			}

			Gmap.addPolyline(routeLine);
			dialog.dismiss();
		}
	}
	/**
	 * Clicking a marker's info window has no effect.
	 */
	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}
	
}
