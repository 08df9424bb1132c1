/*
 * Runs a group chat screen that lists the room's messages and shows its members on a map. onCreate
 * reads the user ID and room name from DataBase, starts tasks that load the member markers and the
 * message history, and then reloads the markers every minute through a Handler. Sent messages are
 * added to the shared arraylistChat at once and then posted in a background task, while incoming
 * ones arrive through a broadcast receiver. Popups let the user invite friends or leave the room,
 * and the AsyncTask subclasses share fields such as result_data, dialog and listAdapter with the
 * activity.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.demo.app.CommonUtilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Chat extends FragmentActivity {
	/**
	 * result_data is written in the doInBackground of several tasks and read in their
	 * onPostExecute; null there means the web service call threw. The message history uses its own
	 * field, result_data_get_msg.
	 */
	SoapObject result_data, result_data_get_msg;

	ScrollView display_ScrollView;

	EditText edt_chat;
	Button btn_send;

	/**
	 * Room name read in onCreate from DataBase.ShowRoomChat and passed to every web service call
	 * about the room.
	 */
	String Group_Chat_Name = "";
	String Chat_Msg = "";
	private Soap_Webservice sp = new Soap_Webservice();
	/**
	 * Stays null until DataLoadFriendTask has finished once; LoadCheck reads its checked state.
	 */
	private ListAdapter listAdapter; // Connecting the listview with the adapter
                                    // (Listadapter).
	ProgressDialog dialog;
	DataBase db;
	Handler HandlerLoadData;

	String Mem_Id;

	ListView listView;
	/**
	 * Colon-separated friend IDs built by LoadCheck, for example "5:9", and read by
	 * InviteFriendsTask.
	 */
	String FriendList_ID = "";

	/**
	 * Messages in display order, each a map with the keys "User" and "Msg"; the send button, the
	 * broadcast receiver and GetChatMessageTask all append to this one list.
	 */
	ArrayList<HashMap<String, String>> arraylistChat; // ArratList data
	private ListView listChat;
	private ListChatAdapter listChatAdapter;
	String Msg;

	ValueHolder vh = ValueHolder.getSingletonObject();
	/**
	 * URL prefix for member images; FriendsListForChatTask appends the image name and "_a.png".
	 */
	String PathImg;
	/**
	 * Rebuilt on each successful FriendsListForChatTask run; each map holds Friend_ID,
	 * Mem_Username, Mem_Lat, Mem_Lon and Emo_Img, the Base64 PNG of the icon or null.
	 */
	ArrayList<HashMap<String, String>> listDataEmo; // ArratList data
	ArrayList<HashMap<String, String>> listFriend; // ArratList data
	GoogleMap Gmap;
	private LocationManager locationManager;
	Marker marker;
	/**
	 * Set by the location listener just before UpdateLocationTask starts, which reads them in its
	 * background thread.
	 */
	Double Lat_Me, Lon_Me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// The static flag is true while this screen is resumed and false after onPause or
		// onDestroy.
		GCMIntentService.isInForeground = true;
		// A receiver registered without a Handler runs on the main thread, so it cannot fire
		// before onCreate returns and arraylistChat, created next, exists.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));
		arraylistChat = new ArrayList<HashMap<String, String>>();

		PathImg = this.getResources().getString(R.string.txt_ImgPathEmo);

		// The dialog stays up until GetChatMessageTask finishes, which dismisses it on both
		// success and failure, or until the catch below runs.
		dialog = ProgressDialog.show(Activity_Chat.this, "",
				"Update Location...", true);

		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_canvas);
		Gmap = mySupportMapFragment.getMap();

		listChat = (ListView) findViewById(R.id.listView1);

		Button btn_img_invite = (Button) findViewById(R.id.btn_img_invite);

		btn_img_invite.setText(AndroidApp.txt_InviteFriend);

		final EditText edt_InviteFriend = (EditText) findViewById(R.id.edt_InviteFriend);

		edt_chat = (EditText) findViewById(R.id.edt_chat);
		btn_send = (Button) findViewById(R.id.btn_send);

		// Open the database
		db = new DataBase(this);
		db.open();

		Mem_Id = db.ShowUserID();

		// The two loading tasks start only when a room name was read; if reading it throws, the
		// screen shows a toast and finishes.
		try {
			Group_Chat_Name = db.ShowRoomChat();

			Log.i("Group_Chat_Name", Group_Chat_Name);

			new FriendsListForChatTask().execute();

			new GetChatMessageTask().execute();

		} catch (Exception ex) {
			Util.displayToastFromResource(this, Toast.LENGTH_LONG, Gravity.CENTER,
					null, "No room for chat.!");
			dialog.dismiss();
			finish();
		}

		// Returning false lets the EditText still handle the touch; the friends popup opens when
		// the finger lifts.
		edt_InviteFriend.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					popUpFriends(); // Method popup
				}
				return false;
			}
		});

		// ========== Send Button =========
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The message is shown under "Me" before the server answers; if sending fails,
				// only a toast appears and the row stays in the list.
				Chat_Msg = (edt_chat.getText().toString());
				edt_chat.setText("");

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("User", "Me");
				map.put("Msg", Chat_Msg);
				arraylistChat.add(map);
				// The adapter is rebuilt over the same list each time, and selecting getCount() -
				// 1 scrolls to the newest row.
				listChatAdapter = new ListChatAdapter(Activity_Chat.this,
						arraylistChat);
				listChat.setAdapter(listChatAdapter); // Connecting the listview
														// with the adapter
														// (Listadapter).
				listChatAdapter.notifyDataSetChanged();

				listChat.setSelection(listChatAdapter.getCount() - 1);

				// The text goes in as params[0], so the task sends the value taken now even if a
				// later click overwrites Chat_Msg.
				new SendChatTask().execute(Chat_Msg);
			}
		});

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupLeaveChatGroup();
			}
		});

		// Define a listener that responds to location updates
		LocationListener locationListener = new LocationListener() {
			// The same listener is registered for both providers, so removeUpdates(this) stops
			// both; the first fix from either provider is the only one reported in each run of
			// onCreate.
			public void onLocationChanged(Location location) {
				Lat_Me = location.getLatitude();
				Lon_Me = location.getLongitude();

				new UpdateLocationTask().execute();

				locationManager.removeUpdates(this); // stop receiving location
														// update

			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// Get the location manager
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Register the listener with the Location Manager to receive location
		// updates

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 0, locationListener);
		// Both providers ask for updates at least every 1000 ms, and a minimum distance of 0 m
		// means any movement counts.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);

		// ============ Load Data =============
		HandlerLoadData = new Handler();
		// The first refresh runs 60 000 ms after creation and each run posts itself again for the
		// next minute; onDestroy removes it with removeCallbacksAndMessages(null).
		HandlerLoadData.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i("Load friends of Mem_Id", Mem_Id);

				new FriendsListForChatTask().execute();

				HandlerLoadData.postDelayed(this, 1000 * 60);
			}
		}, 1000 * 60);
	}

    /**
     * Turns a bitmap into a string so it fits the HashMap<String, String> rows; PNG is lossless,
     * so the quality value of 100 has no effect. StringToBitMap decodes it with the same
     * Base64.DEFAULT flag.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

    /**
     * Blocking network read, called only from FriendsListForChatTask.doInBackground; an
     * IOException from the URL, connection or stream gives null instead of a bitmap.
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
                bitmap=null;
        }
        return bitmap;
}

    /**
     * Gives null when Base64.decode throws on bad input or when BitmapFactory cannot decode the
     * bytes.
     */
    public Bitmap StringToBitMap(String encodedString){
        Bitmap bitmap = null;
    try{
        byte [] encodeByte=Base64.decode(encodedString,Base64.DEFAULT);
       bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }catch( Exception e){
    	e.getMessage();

    }
    return bitmap;
 }

/**
 * Each broadcast carrying CommonUtilities.EXTRA_MESSAGE and EXTRA_USER becomes one row appended to
 * arraylistChat, and the list scrolls to it.
 */
private final BroadcastReceiver mHandleMessageReceiver = 
new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Showing received message
		String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
		String userName = intent.getExtras().getString(CommonUtilities.EXTRA_USER);

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("User", userName);
		map.put("Msg", newMessage);

		arraylistChat.add(map);
		listChatAdapter = new ListChatAdapter(Activity_Chat.this,
		arraylistChat);
		listChat.setAdapter(listChatAdapter); // Connecting the listview with the adapter (Listadapter).
		listChatAdapter.notifyDataSetChanged();

		listChat.setSelection(listChatAdapter.getCount() - 1);

	}
};

	@Override
	protected void onResume() {
	    GCMIntentService.isInForeground = true;
	    super.onResume();
	}

	@Override
	protected void onPause() {
	  	GCMIntentService.isInForeground = false;
	    super.onPause();
	}

	/**
	 * Unregisters the receiver registered in onCreate and drops the pending minute refresh, so
	 * neither runs after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
	   	GCMIntentService.isInForeground = false;
		unregisterReceiver(mHandleMessageReceiver);
	    HandlerLoadData.removeCallbacksAndMessages(null);
	    super.onDestroy();
	}


	//========== Popup Exit ========
	private void PopupLeaveChatGroup() {
		// initialize a pop up window type
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// A full-screen popup asking whether to leave; OK starts LeaveGroupChatTask and Cancel
		// only closes the popup.
		View popupView = layoutInflater.inflate(R.layout.popup_leavegroupchat,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
		Button btn_leave = (Button) popupView.findViewById(R.id.btn_leave);
		Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);

		btn_leave.setText(AndroidApp.txt_ok);
		btn_cancel.setText(AndroidApp.txt_cancel);
		txt_warn1.setText(AndroidApp.txt_DoyouLeaveChat);

		btn_leave.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// LeaveGroupChatTask.onPostExecute dismisses this dialog.
				dialog = ProgressDialog.show(Activity_Chat.this, "", "Loading...",
						true);

				new LeaveGroupChatTask().execute();

				popupWindow.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});

		// display the pop up in the center
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

	} // ========== End Popup Exit ========

	/*
	 * == This method checks what items are checked and concatenates their
	 * Friend_ID values, separated by ":", into FriendList_ID.
	 */
	private void LoadCheck() {
		// i counts the checked rows found so far, so only the first ID has no leading colon;
		// checked rows with IDs "5" and "9" give "5:9".
		int i = 0;
		HashMap<Integer, Boolean> state = listAdapter.state;
		for (int j = 0; j < listAdapter.getCount(); j++) {
			// state keeps only checked positions, because unchecking removes the key, so a
			// non-null entry means checked.
			if (state.get(j) != null) {

				HashMap<String, Object> map;

				// The rows are really HashMap<String, String>; the cast works because only
				// toString is called on the value.
				map = (HashMap<String, Object>) listAdapter.getItem(j);

				if (i == 0) {
					FriendList_ID = map.get("Friend_ID").toString();
				} else {

					FriendList_ID = FriendList_ID + ":"
							+ map.get("Friend_ID").toString();
				}

				i++;
			}

		}
	}

	/*
	 * Popup for listView checkbox
	 */
	@SuppressWarnings("deprecation")
	private void popUpFriends() {
		// initialize pop up window
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_friends_list,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The field is set here so that DataLoadFriendTask.onPostExecute can attach its adapter to
		// this popup's list once the load finishes.
		listView = (ListView) popupView.findViewById(R.id.listView1);
		Button btnInvite = (Button) popupView.findViewById(R.id.btnInvite);
		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);

		dialog = ProgressDialog.show(Activity_Chat.this, "", "Loading...",
				true);
		// The friend list is fetched again each time the popup opens, which also resets all
		// checkboxes.
		new DataLoadFriendTask().execute();

		btnInvite.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {

				dialog = ProgressDialog.show(Activity_Chat.this, "",
						"Loading...", true);

				// LoadCheck must run before the task starts, because doInBackground reads
				// FriendList_ID.
				LoadCheck();
				new InviteFriendsTask().execute();

				popupWindow.dismiss();
			}
		});
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {

				popupWindow.dismiss();
			}
		});
		// display the pop up in the center
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the leave popup instead of closing the screen; other keys go to the
		// superclass.
		boolean bHandled = false;// event not handled

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			PopupLeaveChatGroup();

			bHandled = true; // event handled
			break;
		}

		// Unhandled events should be passed to the superclass implementation
		return (bHandled) ? true : super.onKeyDown(keyCode, event);
	}

	/*
	 * ListAdapter class for listview extends BaseAdapter that lists all the
	 * items added in it
	 */

	public class ListAdapter extends BaseAdapter {
		/** The Context. */
		private Context context;
		ListView listVpop;

		Activity_Map_Share.ViewHolder holder;
		public Activity activity;

		CheckBox check;

		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		/**
		 * Checked state keyed by list position rather than by row view, so it survives view
		 * recycling; row clicks and checkbox changes both update it.
		 */
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public ListAdapter(Context c, ArrayList<HashMap<String, String>> list) {
			this.List = list;
			context = c;
		}

		public int getCount() {

			return List.size();
		}

		public Object getItem(int position) {

			return this.List.get(position);
		}

		public String getItemData(int position, String word) {

			return List.get(position).get(word);
		}

		public long getItemId(final int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				vi = inflater.inflate(R.layout.activity_map_select_item, null);
				vi.setTag(holder);
			}

			final TextView textView = (TextView) vi
					.findViewById(R.id.textView);
			final CheckBox check = (CheckBox) vi
					.findViewById(R.id.img_checkBox);

			// Each checkbox is tagged with its row's Friend_ID.
			check.setTag(List.get(position).get("Friend_ID"));

			textView.setText(List.get(position).get("Mem_Username"));

			textView.setTextColor(Color.parseColor("#F00F0F"));

			// A row click toggles both state and the checkbox; setChecked also fires the checkbox
			// listener, which writes the same value to state again.
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (state.get(position) != null) {
						state.remove(position);
						check.setChecked(false);
					} else {
						state.put(position, true);
						check.setChecked(true);
					}

				}
			});

			// ==== Listview click checkbox checked ======
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The listener captures this call's position, so a recycled view writes to
						// the row it now shows.
						state.put(position, isChecked);
					} else {
						state.remove(position);
					}
				}
			});

			// This runs after the new listener is set, so restoring the box for a recycled view
			// updates only this position's entry, never the earlier one.
			if (state.get(position) == null) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}

			return vi;
		}
	}

	/**
	 * Shows each arraylistChat row as "<User> say :" above the message text; it holds the list
	 * itself, so rows added later appear after notifyDataSetChanged.
	 */
	public class ListChatAdapter extends BaseAdapter {

		ListView listVpop;

		Activity_Map_Share.ViewHolder holder;

		public Activity activity;
		private Context context;

		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();

		public ListChatAdapter(Context c,
				ArrayList<HashMap<String, String>> list) {
			this.List = list;
			context = c;
		}

		public int getCount() {
			return List.size();
		}

		public Object getItem(int position) {
			return this.List.get(position);
		}

		public String getItemData(int position, String word) {
			return List.get(position).get(word);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_item_chat, null);

				vi.setTag(holder);
			}

			final TextView txtName = (TextView) vi.findViewById(R.id.txtName);
			final TextView txtChat = (TextView) vi.findViewById(R.id.txtChat);

			String Name = List.get(position).get("User");

			txtName.setText(Name + " say :");
			txtChat.setText(List.get(position).get("Msg"));

			return vi;
		}
	}

	/*
	 * Loads the friends that are not yet in the chat group into the invite
	 * popup list
	 */
	class DataLoadFriendTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {

				// Asks the service for friends who are not yet in this room.
				result_data = sp.FriendsWithoutGroup(Mem_Id, Group_Chat_Name);
				Log.i("FriendList", String.valueOf(result_data));

			} catch (Exception ex) {
				result_data = null;
			}

			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			String DataResult = "";
			listFriend = new ArrayList<HashMap<String, String>>(); // Create new
																	// array list
			dialog.dismiss();
			if (result_data == null) {
				Util.displayToastFromResource(Activity_Chat.this, Toast.LENGTH_LONG, Gravity.CENTER,
						null, AndroidApp.MSG_CANNOT_CONNECT);
			} else if (result_data.getPropertyCount() > 0) {
				DataResult = result_data.getProperty("return").toString();

				try {
					JSONArray jarr = new JSONArray(DataResult);
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject c = jarr.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>(); // Create object for key and value

						map.put("Friend_ID", c.getString("Friend_ID"));
						map.put("Mem_Username", c.getString("Mem_Username"));
						map.put("EmoGroup_Img", c.getString("EmoGroup_Img"));

						listFriend.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				listAdapter = new ListAdapter(Activity_Chat.this, listFriend); // Pass
																				// it
																				// to
																				// the
																				// adapter

				listView.setAdapter(listAdapter); // Connecting the listview with
													// the adapter (Listadapter)

			}
		}
	}

	/**
	 * Runs once from onCreate and then once a minute, redrawing a marker for each room member.
	 */
	class FriendsListForChatTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";

			try {

				Log.i("Group_Chat_Name", Group_Chat_Name);

				// Any failure in the call or while parsing ends quietly; if it happens before the
				// new list is made, listDataEmo keeps its last contents, or null on the first run,
				// and onPostExecute's error is swallowed.
				DataResult = sp.FriendsListForChat(Mem_Id, Group_Chat_Name)
						.getProperty("return").toString();

				Log.i("return data Friends list", DataResult);

				JSONArray jarr = new JSONArray(DataResult);
				listDataEmo = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < jarr.length(); i++) {

					JSONObject c = jarr.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();

                    // One image download per member on each refresh, on the background thread; an
                    // EmoGroup_Img of "3" fetches PathImg + "3_a.png".
                    Bitmap bitmapUrl = getBitmapFromURL(PathImg
                            + c.getString("EmoGroup_Img") + "_a.png");

                    String Pic;

                    Pic = bitmapUrl == null ? null : BitMapToString(bitmapUrl);

					// The member's Mem_ID is stored under the key Friend_ID.
					map.put("Friend_ID", c.getString("Mem_ID"));
					map.put("Mem_Username", c.getString("Mem_Username"));
					map.put("Mem_Lat", c.getString("Mem_Lat"));
					map.put("Mem_Lon", c.getString("Mem_Lon"));
					map.put("Emo_Img", Pic);

					listDataEmo.add(map);
				}

			} catch (Exception ex) {

			}
			return DataResult;
		}

		@Override
		protected void onPostExecute(String DataResult) {
			// Runs on the main thread, as the map requires; clear() removes the previous refresh's
			// markers first.
			try {

				// ======== Load Marker on Map ========

				Gmap.clear(); // clear old markers

				// If no member has a latitude, nothing is included and builder.build() throws
				// IllegalStateException; the catch swallows it and the camera stays where it was.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				for (int i = 0; i < listDataEmo.size(); i++) {

					// Members with an empty Mem_Lat get no marker; Mem_Lon is parsed only when
					// Mem_Lat is present.
					if (!listDataEmo.get(i).get("Mem_Lat").equals("")) {
						Double MemEmo_Lat = Double.parseDouble(listDataEmo
								.get(i).get("Mem_Lat"));
						Double MemEmo_Lon = Double.parseDouble(listDataEmo
								.get(i).get("Mem_Lon"));

						Log.i("Mem_Username ",
								listDataEmo.get(i).get("Mem_Username"));

						//using marker overlay function for placing images on mapview
					    marker = Gmap.addMarker(new MarkerOptions()
								.position(new LatLng(MemEmo_Lat, MemEmo_Lon))
								.icon(listDataEmo.get(i).get("Emo_Img") == null ? null : BitmapDescriptorFactory.fromBitmap(
                                        StringToBitMap(listDataEmo.get(i).get("Emo_Img"))))
								.title(listDataEmo.get(i).get("Mem_Username"))
								.snippet(listDataEmo.get(i).get("")));


						// Each marker's position widens the bounds the camera will fit.
						builder.include(marker.getPosition());
							}
				}

				// ===== Camera auto zoom ====
				LatLngBounds bounds = builder.build();
				int padding = 0;
				CameraUpdateFactory
						.newLatLngBounds(bounds, padding);
				// Moves the camera to show every marker, with 100 pixels of padding on each side.
				Gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						100));

			} catch (Exception e) {
			}
		}
	}

	class SendChatTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {

				// params[0] is the text taken when the send button was clicked.
				result_data = sp.SendChatServices(Mem_Id, params[0],
						Group_Chat_Name);
				Log.i("result_data", String.valueOf(result_data));

			} catch (Exception ex) {
				result_data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing is shown when the send succeeds.
			if (result_data == null)
				Util.displayToastFromResource(Activity_Chat.this, Toast.LENGTH_LONG, Gravity.CENTER,
						null, AndroidApp.MSG_CANNOT_CONNECT);
		}
	}

	class UpdateLocationTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";

			try {

				// This local variable hides the shared field, so this task never changes
				// result_data.
				SoapObject result_data = sp.UpdateMyLocation(Mem_Id,
						String.valueOf(Lat_Me), String.valueOf(Lon_Me));

				DataResult = result_data.getProperty("return").toString();

				Log.i("return data", DataResult);

			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	class InviteFriendsTask extends AsyncTask<String, String, String> {
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			try {

				Log.i("FriendList_ID", FriendList_ID);

				// An empty FriendList_ID, when no friend was ever checked, is still sent.
				result_data = sp.InviteFriends(FriendList_ID, Group_Chat_Name);

			} catch (Exception ex) {
				result_data = null;
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog shown by the Invite button.
			dialog.dismiss();
			if (result_data == null)
				Util.displayToastFromResource(Activity_Chat.this, Toast.LENGTH_LONG, Gravity.CENTER,
						null, AndroidApp.MSG_CANNOT_CONNECT);
		}
	}

	class LeaveGroupChatTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";

			try {
				// Errors here are swallowed, so onPostExecute runs the same way whether or not the
				// leave request worked.
				result_data = sp.LeaveGroupChat(Mem_Id, Group_Chat_Name);

				DataResult = result_data.getProperty("return").toString();

				Log.i("return data", DataResult);

			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Drops the stored room, then FLAG_ACTIVITY_CLEAR_TOP finishes the activities above
			// Activity_Home if one is already in the task.
			db.droptableRoomChat();

			Intent intent = new Intent(Activity_Chat.this, Activity_Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	class GetChatMessageTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {

				// Loads the room's message history, passing "0" as the first argument.
				result_data_get_msg = sp.GetChatMessage("0", Group_Chat_Name);
				Log.i("result_data_get_msg", String.valueOf(result_data_get_msg));

			} catch (Exception ex) {
				
				
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null here means the call threw or returned null; the loading dialog from onCreate
			// closes either way.
			if (result_data_get_msg == null) {
				dialog.dismiss();
				Util.displayToastFromResource(Activity_Chat.this, Toast.LENGTH_LONG, Gravity.CENTER,
						null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}

			try {
				// The history is the first property of the response, parsed as a JSON array of
				// objects with Mem_Username and Message_Text.
				String DataResult = result_data_get_msg.getProperty(0)
						.toString();
				Log.i("GetChatMessage reult", DataResult);

				JSONArray jarr = new JSONArray(DataResult);

				for (int i = 0; i < jarr.length(); i++) {

					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject c = jarr.getJSONObject(i);

					map.put("User", c.getString("Mem_Username"));
					map.put("Msg", c.getString("Message_Text"));

					arraylistChat.add(map);
				}

				listChatAdapter = new ListChatAdapter(Activity_Chat.this,
						arraylistChat);
				listChat.setAdapter(listChatAdapter); // Connecting the listview

				listChatAdapter.notifyDataSetChanged();

				listChat.setSelection(listChatAdapter.getCount() - 1);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			dialog.dismiss();
		}
	}
}
