/*
 * Shows shops near the device. Building the view first warns when GPS is off, then registers one
 * listener with both the GPS and network providers. The first fix from either provider stores the
 * coordinates in the static fields, unregisters the listener and starts a LoadShopDataTask of kind
 * "near" with the category and coordinates. The task reports back through onResultFormTask, which
 * wraps the rows in a ShopNearListAdapter and swaps the spinner for the list, or through
 * onException, which only hides the spinner. onDestroyView relies on the listener made in
 * onCreateView.
 */
package com.ixrator.ui.listshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrator.classes.AndroidApp;
import com.ixrator.main.R;
import com.ixrator.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopNearListFragment extends BaseFragment implements LoadShopDataTask.ReceiveDataListener {

	public ShopNearListFragment() {

	}

	private LocationManager locationManager;
	private LocationListener locationListener;
	ArrayList<HashMap<String, String>> listData;
	ListView shopListView;
	ProgressBar progressBar1;

	/**
	 * These are static, so the last fix is shared by every instance of this fragment. Both stay
	 * null until onLocationChanged first runs, and loadShopNearData is called only after they are
	 * set.
	 */
	static Double Lat_Me;
	static Double Lon_Me;

	private ShopNearListAdapter shopNearListAdapter;

	/**
	 * The category given to newInstance, kept in the arguments and read when the view is created.
	 */
	String selectCategory = "";

	public static ShopNearListFragment newInstance(String cate) {
		ShopNearListFragment fragment = new ShopNearListFragment();
		Bundle args = new Bundle();
		args.putString("Category", cate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shoplist, container,
				false);
		shopListView = (ListView) rootView.findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		// getArguments is non-null only when the fragment came from newInstance, so building it
		// any other way fails here.
		selectCategory = getArguments().getString("Category");
		locationManager = (LocationManager) baseActivity.getSystemService(
				Context.LOCATION_SERVICE);
		listData = new ArrayList<HashMap<String, String>>();

		// The GPS check runs before updateLocation and does not stop it. With GPS off, the network
		// provider can still deliver the fix that starts the load.
		buildAlertMessageNoGps();

		updateLocation();

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// a fix still awaited is no longer wanted; onCreateView listens again
		locationManager.removeUpdates(locationListener);
	}

	private void loadShopNearData() {
		loadingProgress();

		new LoadShopDataTask(this, baseActivity).execute("near",
				selectCategory, Lat_Me, Lon_Me);
	}

	private void updateLocation() {
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location loc) {

				Lat_Me = loc.getLatitude();
				Lon_Me = loc.getLongitude();

				// Removing the listener here unregisters it from both providers, so only the first
				// fix starts a load. With zero time and distance limits, every later fix would
				// otherwise start another task.
				locationManager.removeUpdates(this);

				loadShopNearData();
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {
				// listData here is the empty field made in onCreateView. The rows returned to
				// onResultFormTask go into a local of the same name, not into this field.
				if (listData.size() == 0 || listData == null) {
					shopListView.setVisibility(View.GONE);
					progressBar1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}
		};

		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	@Override
	public void onResultFormTask(Object result) {
		try {
			// Any result that is not an ArrayList is ignored, which leaves the spinner shown.
			if (result instanceof ArrayList<?>) {

				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) result;

				progressBar1.setVisibility(View.GONE);
				shopListView.setVisibility(View.VISIBLE);
				
				shopNearListAdapter = new ShopNearListAdapter(baseActivity,
						listData, "near");

				shopListView.setAdapter(shopNearListAdapter);

				Log.i("action", "finish");
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());

			e.printStackTrace();
		}
	}

	@Override
	public void onException(Exception e) {
		// loadingProgress left the list hidden, so after an error neither the list nor the spinner
		// is shown.
		progressBar1.setVisibility(View.GONE);
	}

	private void loadingProgress() {
		shopListView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);
	}

	private void buildAlertMessageNoGps() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// The spinner is hidden while the non-cancelable dialog is up. Its positive button
			// opens the system location settings, and the negative one only dismisses the dialog.
			progressBar1.setVisibility(View.GONE);

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					baseActivity);
			builder.setMessage(AndroidApp.txt_enabal_location)
					.setCancelable(false)
					.setPositiveButton(AndroidApp.txt_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton(AndroidApp.txt_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

}
