/*
 * Shows a list of news items fetched from a SOAP web service and opens a detail screen for the
 * tapped item. onCreate sets the title and back button, then starts DataLoadNewsTask, which makes
 * the service call off the UI thread. It parses the reply into the activity's listData field, one
 * map per item keyed Title, Picture and Detail. onPostExecute reads that field on the UI thread to
 * bind a ListAdapter or show a connection-failure toast, then hides the loading frame. The adapter
 * builds each row from the same maps and passes all three values to Activity_News_Detail on click.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_List_News extends Activity {
	private String TAG = "Activity_List_News";
	ValueHolder vh = ValueHolder.getSingletonObject();
	SoapObject result_data;
	ListView listview;
	private ListAdapter listAdapter;
	FrameLayout frameLoading;
	ArrayList<HashMap<String, String>> listData;
	DataBase db;
	private Soap_Webservice sp = new Soap_Webservice();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_news);
		frameLoading = (FrameLayout) findViewById(R.id.frameLoading);
		db = new DataBase(this);
		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		txtTitle.setText(AndroidApp.txt_promotion);
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity_List_News.this.finish();
				// Called right after finish so that closing this screen plays no exit animation.
				overridePendingTransition(0, 0);

			}
		});
		listview = (ListView) findViewById(R.id.listView1);
		// The task is started once per activity instance, so listData starts out null for each
		// load.
		new DataLoadNewsTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class DataLoadNewsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// This blocking network call is why the work sits in doInBackground rather than on
				// the UI thread.
				result_data = sp.NewAndUpdate();
				// The first property of the reply is expected to hold a JSON array of objects.
				// Each object needs Title, Picture and Detail, because getString throws
				// JSONException when a key is absent.
				String DataResult = result_data.getProperty(0).toString();
				Log.i(TAG, DataResult);
				// listData is only created after the service call and getProperty succeed. An
				// IOException or XmlPullParserException before this point leaves it null, which
				// onPostExecute reports as a connection failure.
				listData = new ArrayList<HashMap<String, String>>();
				JSONArray jarr = new JSONArray(DataResult);
				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject item = jarr.getJSONObject(i);
					map.put("Title", item.getString("Title"));
					map.put("Picture", item.getString("Picture"));
					map.put("Detail", item.getString("Detail"));
					Log.i("DetailNews", item.getString("Detail"));
					Log.i("Picture", item.getString("Picture"));
					listData.add(map);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The result is always empty, and onPostExecute ignores it, judging success by
			// listData alone.
			return result;
		}

		@Override
		protected void onPostExecute(String res) {
			try {
				// Runs on the UI thread after doInBackground, so listData as written there is
				// visible here. It is still null when the request failed.
				if (listData != null) {
					listAdapter = new ListAdapter(Activity_List_News.this,
							listData);
					listview.setAdapter(listAdapter);
				} else {
					Util.displayToastFromResource(Activity_List_News.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the loading overlay is hidden both on success and on
			// failure.
			frameLoading.setVisibility(View.GONE);
		}
	}

	public class ListAdapter extends BaseAdapter {
		/**
		 * Shared field that is overwritten on every getView call; it only holds the holder of the
		 * row being bound.
		 */
		ViewHolder holder;
		ArrayList<HashMap<String, String>> listData;
		Activity activity;

		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public ListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> listData) {
			this.activity = activity;
			this.listData = listData;
			// Uses the enclosing activity's getSystemService, not the activity passed to the
			// constructor.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(Activity_List_News.this.getApplicationContext());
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
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means there is no recycled row, so one is inflated and its child
			// views are cached in a ViewHolder tag. Otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_list_item_news, null);
				holder.img_newspic = (ImageView) convertView
						.findViewById(R.id.img_newspic);
				holder.LayouthumbImage = (LinearLayout) convertView
						.findViewById(R.id.LayouthumbImage);
				holder.txt_title_news = (TextView) convertView
						.findViewById(R.id.txt_title_news);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows. Keeping an earlier listener would open the item it first displayed.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							Activity_News_Detail.class);
					intent.putExtra("Title",
							listData.get(position).get("Title"));
					intent.putExtra("Detail",
							listData.get(position).get("Detail"));
					intent.putExtra("Picture",
							listData.get(position).get("Picture"));
					activity.startActivity(intent);
				}
			});
			holder.txt_title_news.setText(listData.get(position).get("Title"));
			holder.img_newspic.setTag(listData.get(position).get("Picture"));
			imageLoader.DisplayImage(listData.get(position).get("Picture"),
					activity, holder.img_newspic);
			return convertView;
		}

		/**
		 * Holds the row's looked-up child views; it is attached to the row as its tag so a
		 * recycled row skips findViewById.
		 */
		class ViewHolder {
			ImageView img_newspic;
			LinearLayout LayouthumbImage;
			TextView txt_title_news;
			int id;
		}

	}
}
