/*
 * Lists the signed-in member's bookings, fetched from the SOAP booking service as a JSON array,
 * and lets the member open a booking's detail or delete it. Loading is driven by the static
 * isReload flag: onCreate sets it, onResume starts loadBookingTask while it is set, and the task
 * clears it. The detail screen sets it again after a cancel, so the list refreshes on return. The
 * static isFinalStep flag switches the screen into a mode where back and the map button lead home.
 * A deletion runs from popupDelete through DeleteBookingAsyn to the removal of the row from the
 * adapter.
 */
package com.ixrator.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.main.Activity_Home;
import com.ixrator.main.Activity_Map;
import com.ixrator.main.BaseActivity;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_BookingList extends BaseActivity {
	ListView listview;
	/**
	 * Built by loadBookingTask on a worker thread and shared by reference with ListAdapter. It
	 * stays null until a fetch first reaches the JSON step.
	 */
	ArrayList<ListBooking> listData;
	/**
	 * Static, so the detail screen can ask for a refetch that happens on this screen's next
	 * onResume.
	 */
	public static boolean isReload = true;
	/**
	 * Static mode flag, read in onCreate and in the map and back handlers. Each of those handlers
	 * resets it to false before sending the member home.
	 */
	public static boolean isFinalStep = false;
	ProgressDialog dialog;
	private Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	private ListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_list);

		try {
			isReload = true;
			listview = (ListView) findViewById(R.id.listView1);
			final Button btn_map = (Button) findViewById(R.id.btn_map);
			final Button btn_menu = (Button) findViewById(R.id.btn_menu);
			
			LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
			
			// In final-step mode the back row is hidden. The map button then takes the Menu label
			// and the home action, replacing the hidden menu button.
			if(isFinalStep)
				img_back_btn.setVisibility(View.GONE);
				
			img_back_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity_BookingList.this.finish();
					// Passing 0, 0 suppresses the transition animation when leaving this screen.
					overridePendingTransition(0, 0);
				}
			});

			if(isFinalStep){
				btn_menu.setVisibility(View.GONE);
				btn_map.setText(AndroidApp.txt_Menu);
			}else{
				btn_menu.setText(AndroidApp.txt_Menu);
				btn_map.setText(AndroidApp.txt_Map);
			}
			
			btn_menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(Activity_BookingList.this, Activity_Home.class);
					// CLEAR_TOP reuses a Home already in the back stack and finishes the screens
					// above it, instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			btn_map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isFinalStep){
						isFinalStep = false;
						
						Intent i = new Intent(Activity_BookingList.this, Activity_Home.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}else{
						// Static fields on Activity_Map are set before the start, so the map opens
						// in Map mode centred on the member.
						Activity_Map.SearchModeShow = "Map";
						Activity_Map.selectedType = "Me";
						Intent i = new Intent(Activity_BookingList.this, Activity_Map.class);
						startActivity(i);
					}
				}
			});

		} catch (Exception e1) {
			// Any failure while wiring the views is shown as a long toast with the exception
			// message, and the screen stays open.
			Util.displayToastFromResource(this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, "Error(1). " + e1.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only when flagged and no load is still showing its dialog. Returning from the
		// detail screen without a cancel keeps the current list and adapter.
		if (isReload && (dialog == null || !dialog.isShowing())) {
			dialog = ProgressDialog.show(Activity_BookingList.this, "", "Loading...", true);
			new loadBookingTask().execute();
		}
	}
	
	/**
	 * The position is captured when the dialog opens and later identifies both the booking id to
	 * delete and the row to remove.
	 */
	private void popupDelete(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		
		
		
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_text, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.txt1);
		textView.setText(AndroidApp.txt_DeleteBooking);
		 
		builder.setTitle("");
		builder.setCancelable(true);
		builder.setView(dialogView)
		    .setPositiveButton(AndroidApp.txt_Delete,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog1, int id) {
		            	dialog = ProgressDialog.show(Activity_BookingList.this, "", "Loading...", true);
		    			// The booking id and the row position travel as strings. The task parses
		    			// the position back to an int only after the service confirms the delete.
		    			new DeleteBookingAsyn().execute(listData.get(position).getBookingID(), String.valueOf(position));	
		            }
		        })
		    .setNegativeButton(AndroidApp.txt_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    });

		builder.create();
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen first. In final-step mode, Home is then started
		// with CLEAR_TOP rather than returning to the previous step.
		super.onBackPressed();
		
		if(isFinalStep){
			isFinalStep = false;
			
			Intent i = new Intent(this, Activity_Home.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the static flag as the screen goes away; the next onCreate sets it to true again.
		isReload = false;
		super.onDestroy();
	}
	
	/**
	 * Deletes one booking on the server. It takes the booking id as arg[0] and the row position as
	 * arg[1].
	 */
	class DeleteBookingAsyn extends AsyncTask<String, String, Boolean> {
		int row;
		@Override
		protected Boolean doInBackground(final String... arg) {
			try {
				Boolean result = sp.Booking_Del(arg[0]);
				if (result) {
					// The row is removed only after the service reports success, on the UI thread in
					// onPostExecute. The adapter holds the same ArrayList as the activity, so both see
					// the removal.
					row = Integer.parseInt(arg[1]);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		
    	@Override
		protected void onPostExecute(Boolean res) {
    		try {
    			
    			
    				dialog.dismiss();
    				if (res) {
    					listAdapter.remove(row);
    					listAdapter.notifyDataSetChanged();
    				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	class loadBookingTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			try {

				// The first property of the SOAP reply holds the JSON array text of this user's
				// bookings; it is logged before parsing.
				result_data = sp.Booking_List(AndroidApp.userID);
				String DataResult = result_data.getProperty(0).toString();
				Log.i("result_data:", DataResult);
				
				// A fresh list is assigned before parsing. A network failure therefore keeps the
				// previous list (null on the first load), while a JSON error part way through
				// leaves the rows parsed so far.
				listData = new ArrayList<ListBooking>();
				JSONArray jarr = new JSONArray(DataResult);
				// Each array element becomes one ListBooking. A missing key makes getString throw
				// a JSONException, which ends the loop at that element.
				for (int i = 0; i < jarr.length(); i++) {
					ListBooking list = new ListBooking();

					JSONObject c = jarr.getJSONObject(i);

					list.setShopId(c.getString("Shop_ID"));
					list.setShopName(c.getString("Shop_Name"));
					list.setShopLogo(c.getString("Shop_Logo"));
					list.setBookingID(c.getString("Book_ID"));
					list.setBookingDate(c.getString("Book_Date"));
					list.setBookingTime(c.getString("Book_Time"));
					list.setBookingPerson(c.getString("Book_Reserve"));
					list.setInquiry(c.getString("Book_MsgToShop"));
					list.setMsgToMember(c.getString("Book_Inquiry"));
					list.setBookingStatus(c.getString("ShopConfirmStatus_Name"));
					list.setBookingStatusCode(c.getString("ShopConfirmStatus_ID"));
					list.setShopPhone(c.getString("Shop_Mobile"));
					list.setUserName(c.getString("Mem_Username"));
					list.setUserPhone(c.getString("Mem_Mobile"));
					list.setUserEmail(c.getString("Mem_Email"));
					
					listData.add(list);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The returned string is always empty; onPostExecute decides success by checking
			// listData instead.
			return result;
		}

		@Override
		protected void onPostExecute(String res) {
			try {
				dialog.dismiss();
				// Cleared whether or not the load worked, so a failed load is not retried on the
				// next resume unless another screen sets the flag.
				isReload = false;
				if (listData == null) {
					Util.displayToastFromResource(Activity_BookingList.this, Toast.LENGTH_LONG, Gravity.BOTTOM, null, AndroidApp.MSG_CANNOT_CONNECT);
					return;
				}

				// Each successful load builds a new adapter around the same list object the
				// activity holds.
				listAdapter = new ListAdapter(Activity_BookingList.this, listData);
				listview.setAdapter(listAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ListAdapter extends BaseAdapter {

		Activity activity;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		ArrayList<ListBooking> listData;
		ViewHolder holder;

		public ListAdapter(Activity a, ArrayList<ListBooking> listData) {
			activity = a;
			this.listData = listData;
			// The inflater and the image loader come from the enclosing activity and the
			// application context, not from the Activity passed in.
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		/**
		 * Removes by index only; the caller must call notifyDataSetChanged so the ListView
		 * redraws.
		 */
		public void remove(int i) {
			listData.remove(i);
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		/**
		 * The row position doubles as the id, so ids shift after a removal.
		 */
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A row view is inflated only when the ListView has none to recycle. The ViewHolder
			// stored as its tag spares the findViewById lookups when the view is reused.
			if (convertView == null) {
				 holder  = new ViewHolder();
				 
				 convertView = mInflater.inflate(R.layout.booking_list_item, null);
				 
				 holder.imgShopLogo = (ImageView) convertView.findViewById(R.id.imgShopLogo);
				 holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
				 holder.txt_ShopName = (TextView) convertView.findViewById(R.id.txt_ShopName);
				 holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
				 holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				 holder.txt_title_status = (TextView) convertView.findViewById(R.id.txt_title_status);
				 holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
				 holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
				 
				 convertView.setTag(holder);	
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_title_status.setText(AndroidApp.txt_Status);
			holder.txt_ShopName.setText(listData.get(position).getShopName());
			holder.txt_date.setText(listData.get(position).getBookingDate());
			holder.txt_time.setText(listData.get(position).getBookingTime());
			holder.txt_status.setText(listData.get(position).getBookingStatus());
			holder.btnDelete.setText(AndroidApp.txt_Delete);
			holder.imgStatus.setImageResource(listData.get(position).getBookingStatusImg());

			 // Listeners are set again on every bind, so a recycled view acts on its current
			 // position, not the one it was first built for.
			 convertView.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 Intent intent = new Intent(activity, Activity_BookingDetail.class);
		        	 intent.putExtra("BookingID", listData.get(position).getBookingID());
		        	 intent.putExtra("paramShopID",listData.get(position).getShopId());  
		        	 intent.putExtra("paramShopName",listData.get(position).getShopName());  
		        	 intent.putExtra("paramShopPhone",listData.get(position).getShopPhone());
		        	 intent.putExtra("paramBookingDate",listData.get(position).getBookingDate());  
		        	 intent.putExtra("paramBookingTime",listData.get(position).getBookingTime());   
		        	 intent.putExtra("paramBookingPerson",listData.get(position).getBookingPerson());  
		        	 intent.putExtra("paramBookingInquiry",listData.get(position).getInquiry());  
		        	 intent.putExtra("paramBookingMsgToMember",listData.get(position).getMsgToMember());   
		        	 intent.putExtra("paramBookingStatus",listData.get(position).getBookingStatus());
		        	 intent.putExtra("paramBookingStatusCode",listData.get(position).getBookingStatusCode());
		        	 // Passes the icon resource id so the detail screen can show the same status
		        	 // image without recomputing it.
		        	 intent.putExtra("paramBookingStatusImg",listData.get(position).getBookingStatusImg());  
		        	 intent.putExtra("paramName",listData.get(position).getUserName()); 
		        	 intent.putExtra("paramPhone",listData.get(position).getUserPhone());  
		        	 intent.putExtra("paramEmail",listData.get(position).getUserEmail());  
		        	 
		        	 Log.i("BookingStatusCode",String.valueOf(listData.get(position).getBookingStatusCode()));	 
		        	 activity.startActivity(intent);
		         }   
		     });
			 
			holder.btnDelete.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 popupDelete(position);
		         }   
		     });
			
			// The recycled ImageView is tagged with this row's logo URL before the loader is asked
			// to fill it.
			holder.imgShopLogo.setTag(listData.get(position).getShopLogo());
			imageLoader.DisplayImage(listData.get(position).getShopLogo(), activity, holder.imgShopLogo);
			
			return convertView;
		}

		/**
		 * Caches one row's child views so that getView can rebind them without searching the
		 * layout again.
		 */
		class ViewHolder{
			ImageView imgShopLogo;
			ImageView imgStatus;
			TextView txt_ShopName;
			TextView txt_date;
			TextView txt_time;
			TextView txt_title_status;
			TextView txt_status;
			Button btnDelete;
		}
	}
}
