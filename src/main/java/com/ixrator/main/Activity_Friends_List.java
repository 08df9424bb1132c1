/*
 * Shows two grids for the signed-in member: their current friends, and the contacts that the
 * server's FriendsFromContact reply lists, each with an add button. onCreate reads the member id
 * from the local DataBase, sizes the grids from the screen width and starts DataLoadTask and
 * DataLoadFriendsContactTask. These call SOAP methods on Soap_Webservice in the background and
 * turn the JSON in each reply into lists of HashMaps, which ListAdapter and ListAdapter2 bind to
 * the grids. AddFriendAsyn and DeleteFriendTask change the friend list on the server and then
 * rerun both load tasks. A shared ProgressDialog is shown before the load that onCreate starts and
 * before each add or delete, and the contact load dismisses it.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Friends_List extends Activity {
	
	private String TAG = "Activity_Friends_List";
	
	/**
	 * Last reply from FriendList, also overwritten by DeleteFriendTask with the RemoveFriend
	 * reply; DataLoadTask reads it on the UI thread after its own call.
	 */
	SoapObject result_data;
	/**
	 * Last FriendsFromContact reply, read by DataLoadFriendsContactTask and by
	 * reFreshFriendsListData.
	 */
	SoapObject result_data_contact;
		
	private Soap_Webservice sp = new Soap_Webservice();
	
	/**
	 * Rows for the friends grid, keyed Friend_ID, Mem_Username, Mem_Mobile (set empty by
	 * DataLoadTask) and EmoGroup_Img; each DataLoadTask replaces it with a new list.
	 */
	ArrayList<HashMap<String, Object>> listData;
	/**
	 * Rows for the contacts grid, keyed Mem_ID, Mem_Username, Mem_Mobile and EmoGroup_Img.
	 */
	ArrayList<HashMap<String, Object>> listData_Contact;
	
	GridView PhoneImageGrid ;
	GridView PhoneImageGrid2;
	
	DataBase db;
	
    /**
     * Message field from the last AddFriend reply, shown as a toast; it keeps its previous value
     * if the call or parsing throws.
     */
    String reMessage="";
    String Mem_Id;
    String PathImg="";
    /**
     * Phone number sent to AddFriend, taken either from the edit box or from the tapped contact
     * row.
     */
    String SelectFriendPhone;
    /**
     * String returned by classFriendsList.getFriendsList, filled inside DataLoadTask and sent to
     * FriendsFromContact.
     */
    String PHONEALL;
    String SelectListIndex;
    /**
     * Id of the friend chosen for deletion, or of the contact being added; DeleteFriendTask sends
     * it to RemoveFriend and reFreshFriendsListData filters it out.
     */
    String SelectFriendID;
    /**
     * Half the screen width in pixels, used as the column width of both grids; item images are a
     * third of it.
     */
    int img_w;
    
    /**
     * One progress dialog reference reused by every network round; each show replaces it, and
     * DataLoadFriendsContactTask dismisses whichever one is current.
     */
    ProgressDialog dialog;
    
    /**
     * True while the matching grid is collapsed (GONE); toggled by tapping its tab header.
     */
    Boolean tab1Hide=false;
    Boolean tab2Hide=false;
    
    ValueHolder vh = ValueHolder.getSingletonObject();
	
	/**
	 * Helper whose getFriendsList supplies PHONEALL.
	 */
	classFriendsList fl = new classFriendsList();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends_list);
		PathImg = getResources().getString(R.string.txt_ImgPathEmo);
		db= new DataBase(this);
		// The database is opened only for the user id lookup and closed right after.
		db.open();
		Mem_Id = db.ShowUserID();
		db.close();
		Log.i(TAG, Mem_Id);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels ;
        int w = displaymetrics.widthPixels ;
        // Example: on a 1080 px wide screen img_w is 540, so two 540 px columns fill the width and
        // item images are 180 px square.
        img_w = w/2;
        
		PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
		PhoneImageGrid2 = (GridView) findViewById(R.id.PhoneImageGrid2);
		
		PhoneImageGrid.setColumnWidth(img_w);
		PhoneImageGrid2.setColumnWidth(img_w);
		
		RelativeLayout tab_friends = (RelativeLayout) findViewById(R.id.tab_friends);
		RelativeLayout tab_contact = (RelativeLayout) findViewById(R.id.tab_contact);
		Button btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setText(AndroidApp.txt_telephone);
		final ImageView arrow1 = (ImageView) findViewById(R.id.arrow1);
		final ImageView arrow2 = (ImageView) findViewById(R.id.arrow2);
		final EditText edt_tel = (EditText) findViewById(R.id.edt_tel);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		TextView txt_title2 = (TextView) findViewById(R.id.txt_title2);
		txt_title.setText(AndroidApp.txt_friends_list);
		txt_title2.setText(AndroidApp.txt_Add_Friend);
		Button btn_AddFriends = (Button) findViewById(R.id.btn_AddFriends);
		btn_AddFriends.setText(AndroidApp.txt_Add);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		tab_friends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Each tap flips the grid between shown (arrow up) and collapsed (arrow down).
				if(tab1Hide){
					tab1Hide=false;
					arrow1.setImageResource(R.drawable.arrow_up); 
					PhoneImageGrid.setVisibility(View.VISIBLE);
				}else{
					tab1Hide=true;
					arrow1.setImageResource(R.drawable.arrow_donw); 
					PhoneImageGrid.setVisibility(View.GONE);
				}
			}
		});
		
		tab_contact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tab2Hide){
					tab2Hide=false;
					arrow2.setImageResource(R.drawable.arrow_up); 
					PhoneImageGrid2.setVisibility(View.VISIBLE);
				}else{
					tab2Hide=true;
					arrow2.setImageResource(R.drawable.arrow_donw); 
					PhoneImageGrid2.setVisibility(View.GONE);
				}
				
			}
		});
		
		btn_AddFriends.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed number goes into the field before the task starts, because
				// AddFriendAsyn reads it from there.
				SelectFriendPhone = edt_tel.getText().toString();
				dialog = ProgressDialog.show(Activity_Friends_List.this, "",
						"Loading...", true);
				new AddFriendAsyn().execute();
			}
		});
		
		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Friends_List.this,Activity_Home.class);
				// CLEAR_TOP returns to an Activity_Home already in the back stack, finishing the
				// activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
		btn_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Activity_Map receives its mode through these static fields; the intent carries
				// no extras.
				Activity_Map.SearchModeShow="Map";
				Activity_Map.selectedType ="Me";
				Intent intent = new Intent(Activity_Friends_List.this,Activity_Map.class);
				startActivity(intent);
			}
		});
		
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// DataLoadTask changes this dialog's title and DataLoadFriendsContactTask dismisses it.
		dialog = ProgressDialog.show(Activity_Friends_List.this, "",
				"Loading...", true);

		// Both loads start together; the contact load sends whatever PHONEALL holds when its
		// background step runs.
		new DataLoadTask().execute();
		new DataLoadFriendsContactTask().execute();

	}
	
	
	/**
	 * Rebuilds the contact rows from the last FriendsFromContact reply, leaving out the row whose
	 * Mem_ID equals SelectFriendID, then rebinds and resizes both grids. Unlike
	 * DataLoadFriendsContactTask it turns Mem_Emo into a full .png image URL. Nothing happens when
	 * the reply has no properties.
	 */
	private void reFreshFriendsListData(){
		
		if (result_data_contact.getPropertyCount() > 0) {
			listData_Contact.clear();
			
			String DataResult = result_data_contact.getProperty("return").toString();
			try {
				JSONArray jarr = new JSONArray(DataResult);

				for (int i = 0; i < jarr.length(); i++) {
					JSONObject c = jarr.getJSONObject(i);

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("Mem_ID", c.getString("Mem_ID"));
					map.put("Mem_Username", c.getString("Mem_Username"));
					map.put("Mem_Mobile", c.getString("Mem_Mobile"));
					map.put("EmoGroup_Img", "http://www.app-host.example/mobile/emoticon/"+c.getString("Mem_Emo")+".png");
					
					if(!c.getString("Mem_ID").equals(SelectFriendID)){
						listData_Contact.add(map);
					}

				}
			} catch (JSONException e) {
				// A parse error ends the loop, but the grids below are still rebound with the rows
				// read so far.
				e.printStackTrace();
			}
			
			listAdapter = new ListAdapter(Activity_Friends_List.this,listData);
			PhoneImageGrid.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			setListHeight();	
			
			listAdapter2 = new ListAdapter2(Activity_Friends_List.this,listData_Contact);
			PhoneImageGrid2.setAdapter(listAdapter2);
			listAdapter2.notifyDataSetChanged();
			setListHeight_Contact();
			
		}
	}
	
	// Two items per grid row: 35dp per item, an odd count rounded up to a full row
	private void setListHeight(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();   
		int rowHeight = (int) (metrics.density * 35);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)PhoneImageGrid.getLayoutParams();
		// For example, at density 2.0 rowHeight is 70, so 5 rows give 350 + 70 = 420 px, the same
		// height as 6 rows.
		int h = listData.size()*rowHeight;
		if(listData.size()%2==0){
			lp.height=h;
		}else{
			lp.height=h+rowHeight;
		}
		PhoneImageGrid.setLayoutParams(lp);
	}
	/**
	 * Same rounding as setListHeight, applied to the contacts grid and its list.
	 */
	private void setListHeight_Contact(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();   
		int rowHeight = (int) (metrics.density * 35);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)PhoneImageGrid2.getLayoutParams();
		int h = listData_Contact.size()*rowHeight;
		if(listData_Contact.size()%2==0){
			lp.height=h;
		}else{
			lp.height=h+rowHeight;
		}
		PhoneImageGrid2.setLayoutParams(lp);
	}
	
	/**
	 * Sends AddFriend for Mem_Id and SelectFriendPhone, then reloads both grids and shows the
	 * server's message. Callers show the dialog first, since the reload's contact task dismisses
	 * it.
	 */
	class AddFriendAsyn extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String Result = "";
			try {
				String DataResult = "";
				SoapObject result = sp.AddFriend(Mem_Id, SelectFriendPhone);						
					// The first property of the reply is a JSON object holding Return and Message
					// strings.
					DataResult = result.getProperty(0).toString();
					Log.i("DataResult ADD CONTACT",DataResult);
					JSONObject c = new JSONObject(DataResult);
					Result = c.getString("Return");
					reMessage=c.getString("Message");
					Log.i("Return",Result);
					Log.i("Mem_Id",Mem_Id);
			} catch (Exception e) {
				
			}
			// On any failure Result stays empty and reMessage keeps its earlier value.
			return Result;
		}

		@Override
		protected void onPostExecute(String Result){
			// The reloads run whether or not the add succeeded, so both grids are fetched again
			// after every attempt.
			new DataLoadTask().execute();
			new DataLoadFriendsContactTask().execute();
			Util.displayToastFromResource(Activity_Friends_List.this, Toast.LENGTH_LONG, Gravity.CENTER, null, reMessage);
		}
	}
	
	/**
	 * Sends Mem_Id and PHONEALL to FriendsFromContact and fills the contacts grid from the JSON
	 * array under the reply's return property.
	 */
	class DataLoadFriendsContactTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				result_data_contact = sp.FriendsFromContact(Mem_Id,PHONEALL);
				
				Log.i(TAG+"Contact", String.valueOf(result_data_contact));
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			try {
				// Dismissing comes first, so the dialog closes even when the reply is missing or
				// cannot be parsed.
				dialog.dismiss();
				// A new list is made each time, so the old adapter keeps its old list until it is
				// replaced below.
				listData_Contact = new ArrayList<HashMap<String, Object>>();
				listData_Contact.clear();
				
				if (result_data_contact.getPropertyCount() > 0) {
					
					String DataResult = result_data_contact.getProperty("return").toString();
					JSONArray jarr = new JSONArray(DataResult);
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject c = jarr.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("Mem_ID", c.getString("Mem_ID"));
						map.put("Mem_Username", c.getString("Mem_Username"));
						map.put("Mem_Mobile", c.getString("Mem_Mobile"));
						// Mem_Emo is stored as it comes and handed straight to the image loader.
						map.put("EmoGroup_Img",c.getString("Mem_Emo"));
						listData_Contact.add(map);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
			}

			// This runs even after an error, binding an empty or partial list.
			listAdapter2 = new ListAdapter2(Activity_Friends_List.this,listData_Contact);
			PhoneImageGrid2.setAdapter(listAdapter2);
			setListHeight_Contact();
			
		}
	}

	/**
	 * Reads PHONEALL from classFriendsList, fetches the member's friends with FriendList, then on
	 * the UI thread maps each JSON entry to a row and binds the friends grid.
	 */
	class DataLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				PHONEALL = fl.getFriendsList(Activity_Friends_List.this);
				
				result_data = sp.FriendList(Mem_Id);
				Log.i(TAG, String.valueOf(result_data));
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			try {
				listData = new ArrayList<HashMap<String, Object>>();
				listData.clear();
				if (result_data.getPropertyCount() > 0) {
					String DataResult = result_data.getProperty("return").toString();
					JSONArray jarr = new JSONArray(DataResult);

					for (int i = 0; i < jarr.length(); i++) {
						JSONObject c = jarr.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("Friend_ID", c.getString("Friend_ID"));
						map.put("Mem_Username", c.getString("Mem_Username"));
						map.put("Mem_Mobile", "");
						map.put("EmoGroup_Img", c.getString("EmoGroup_Img"));

						listData.add(map);

					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
			}

			listAdapter = new ListAdapter(Activity_Friends_List.this,listData);
			PhoneImageGrid.setAdapter(listAdapter);
			setListHeight();
			// The dialog stays open here; only its title changes, and DataLoadFriendsContactTask
			// closes it.
			dialog.setTitle("Checking Contact...");
			
		}
	}
	
	/**
	 * Calls RemoveFriend for Mem_Id and SelectFriendID, storing the reply in result_data, then
	 * reruns both loads; the contact load dismisses the dialog shown by the delete button.
	 */
	class DeleteFriendTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				result_data = sp.RemoveFriend(Mem_Id,SelectFriendID);
				Log.i(TAG, String.valueOf(result_data));
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			
			new DataLoadTask().execute();//refresh friendlist
			new DataLoadFriendsContactTask().execute();//refresh contactlist
		}
	}

	/**
	 * Per-cell view references kept in the cell's tag so recycled cells skip findViewById;
	 * btn_addFriends is set only for contact cells.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView txt_UserName;
		Button btn_addFriends;
		int id;
	}

	private ListAdapter listAdapter;

	/**
	 * Binds friend rows to grid cells; tapping a cell opens a full-window popup asking to remove
	 * that friend.
	 */
	public class ListAdapter extends BaseAdapter {
		Activity activity;
		ArrayList<HashMap<String, Object>> listData;

		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		ArrayList<String> mData2;
		/**
		 * Holder of the cell being bound, reassigned on every getView call.
		 */
		ViewHolder holder;

		public ListAdapter(Activity a, ArrayList<HashMap<String, Object>> listData) {
			activity = a;
			this.listData = listData;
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

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A recycled cell reuses the holder stored in its tag; only new cells are inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_friends_list_item, null);

				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.txt_UserName = (TextView) convertView.findViewById(R.id.txt_UserName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_UserName.setText((String) listData.get(position).get("Mem_Username"));
			
			holder.imageview.setId(position);
			// A fresh listener is attached on every bind and captures this position, so a recycled
			// cell acts on the row it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend's id is stored before the popup opens, because DeleteFriendTask
					// reads it from the field.
					SelectFriendID = (String) listData.get(position).get("Friend_ID");
					LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				    View popupView = layoutInflater.inflate(R.layout.popup_delete_friend, null);
	 
				    // FILL_PARENT on both sides makes the popup cover the whole window.
				    final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				    TextView txt_warn1=(TextView) popupView.findViewById(R.id.txt_warn1);
				    Button btn_delete=(Button) popupView.findViewById(R.id.btn_delete);
				    Button btn_cancel=(Button) popupView.findViewById(R.id.btn_cancel);
				    
				    btn_delete.setText(AndroidApp.txt_Done);
				    btn_cancel.setText(AndroidApp.txt_cancel);
				    txt_warn1.setText(AndroidApp.txt_deletefriends1+(String) listData.get(position).get("Mem_Username")+AndroidApp.txt_deletefriends2);
				    btn_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog = ProgressDialog.show(Activity_Friends_List.this, "",
									"Loading...", true);
							
							SelectListIndex = String.valueOf(position);
							new DeleteFriendTask().execute();
							popupWindow.dismiss();
							notifyDataSetChanged();
						}
					});
				    btn_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
				    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				    
				}
			});
			
			// Images are a third of img_w on each side; img_w 540 gives 180 x 180 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w/3, img_w/3);
			holder.imageview.setLayoutParams(lp);
		    holder.imageview.setTag((String) listData.get(position).get("EmoGroup_Img"));
			imageLoader.DisplayImage((String) listData.get(position).get("EmoGroup_Img"), activity, holder.imageview);

			return convertView;
		}

		
	}
	
		private ListAdapter2 listAdapter2;

		/**
		 * Binds contact rows; each cell's add button sends that contact's Mem_Mobile through
		 * AddFriendAsyn.
		 */
		public class ListAdapter2 extends BaseAdapter {
			Activity activity;
			ArrayList<HashMap<String, Object>> listData;

			private LayoutInflater mInflater;
			public ImageLoader imageLoader;
			ArrayList<String> mData2;
			ViewHolder holder;

			public ListAdapter2(Activity a, ArrayList<HashMap<String, Object>> listData) {
				activity = a;
				this.listData = listData;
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

			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.activity_friends_contact_list_item, null);

					holder.imageview = (ImageView) convertView
							.findViewById(R.id.thumbImage);
					holder.txt_UserName = (TextView) convertView
							.findViewById(R.id.txt_UserName);
					holder.btn_addFriends = (Button) convertView.findViewById(R.id.btn_add_friends);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt_UserName.setText((String) listData.get(position).get("Mem_Username"));
				
				holder.imageview.setId(position);
				holder.btn_addFriends.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both fields are set before the task runs: SelectFriendPhone is what
						// AddFriend sends, and SelectFriendID is also read by
						// reFreshFriendsListData.
						SelectFriendPhone = (String) listData.get(position).get("Mem_Mobile");
						SelectFriendID = (String) listData.get(position).get("Mem_ID");
						
						dialog = ProgressDialog.show(Activity_Friends_List.this, "",
								"Loading...", true);
						new AddFriendAsyn().execute();
					}
				});
				holder.btn_addFriends.setText(AndroidApp.txt_Add);				
				
				// Same third-of-img_w sizing as the friends grid.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w/3, img_w/3);
				holder.imageview.setLayoutParams(lp);
			    holder.imageview.setTag((String) listData.get(position).get("EmoGroup_Img"));
				imageLoader.DisplayImage((String) listData.get(position).get("EmoGroup_Img"), activity, holder.imageview);

				return convertView;
			}

			
		}

}
