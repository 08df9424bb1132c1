/*
 * Shows the top-level map categories as a checkable list backed by the local DataBase, and lets
 * the user open a category's sub categories. Each resume takes one of three paths. If categories
 * exist and Activity_Home.formHomePage is set, it forwards straight to Activity_Map_Search; if
 * they exist otherwise, it builds the list from the database. With an empty table it starts
 * LoadCategoryDataTask and waits for its listener callbacks. Ticking a row writes to the database
 * at once, and the database is opened in onResume and closed in onPause.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Activity_Map_Select_Catagory extends BaseActivity implements
		LoadCategoryDataTask.ReceiveDataListener {
	ListView listView;
	ListAdapter adapter;

	ValueHolder vh = ValueHolder.getSingletonObject();
	Soap_Webservice sp = new Soap_Webservice();
	JSONArray jarr;
	ProgressDialog dialog;
	DataBase db;
	/**
	 * Set to "NO" on each create of this screen; the sub category screen sets it to "YES" when its
	 * Done runs.
	 */
	public static String isUpdate;
	String Lang;

	/**
	 * Public and static, so one list is shared by all instances; the adapter holds this same list,
	 * so each tap's Cat_GROUPCHECK write lands in it.
	 */
	public static ArrayList<HashMap<String, String>> list_Categoty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_select_catagory);

		list_Categoty = new ArrayList<HashMap<String, String>>();
		dialog = new ProgressDialog(Activity_Map_Select_Catagory.this);
		db = new DataBase(this);
		isUpdate = "NO";
		Lang = AndroidApp.AppLanguage;

		listView = (ListView) findViewById(R.id.listView1);

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);

		btn_menu.setText(AndroidApp.txt_Menu);
		btn_done.setText(AndroidApp.txt_Done);

		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map_Select_Catagory.this,
						Activity_Home.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			db.open();

			// The row count picks the path: rows plus a home-page entry forward to the map, rows
			// alone rebuild the list, and no rows show the dialog until onResultFormTask fills the
			// list.
			Cursor c = db.ShowCategoty();
			if (c.getCount() > 0) {
				if (Activity_Home.formHomePage) {
					ForwardToMap();
				} else {
					LoadCategory();
				}
			} else {
				dialog.setMessage("Loading . . .");
				dialog.show();
				new LoadCategoryDataTask(Activity_Map_Select_Catagory.this,
						this).execute();

			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onUpdateTask(String result) {
		// Progress text from the task replaces the dialog message while it runs.
		dialog.setMessage(result);
	}

	@Override
	public void onResultFormTask(Object result) {
		dialog.dismiss();
		if (Activity_Home.formHomePage) {
			ForwardToMap();

		} else {
			listView.setVisibility(ListView.VISIBLE);
			list_Categoty = (ArrayList<HashMap<String, String>>) result;
			adapter = new ListAdapter(Activity_Map_Select_Catagory.this,
					list_Categoty);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onException(Exception exception) {

	}

	/**
	 * formHomePage is cleared first so a later resume shows the list instead of forwarding again.
	 * finish drops this screen, so Back from the map skips it; on an exception only the database
	 * is closed and the screen stays.
	 */
	private void ForwardToMap() {
		try {
			Log.i("FROM", "HomePage");
			Activity_Home.formHomePage = false;
			db.UpdateNonAllSubCategoty();
			db.UpdateAllSubCategoty();
			Intent intent = new Intent(Activity_Map_Select_Catagory.this,
					Activity_Map_Search.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			db.close();
		}
	}

	private void LoadCategory() {
		// Cleared before refilling, so returning from a sub category screen does not add the rows
		// a second time.
		list_Categoty.clear();
		Cursor c = db.ShowCategoty();
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {

				do {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("Cat_GROUPID",
							c.getString(c.getColumnIndex("Cat_ID")));
					map.put("Cat_GROUPNAME",
							c.getString(c.getColumnIndex("Cat_Name")));
					// The drawable id is stored as text; getIdentifier gives 0 when no drawable
					// has that name.
					map.put("Cat_GROUPICON",
							String.valueOf(getResources().getIdentifier(
									c.getString(c.getColumnIndex("Cat_Icon")),
									"drawable", getPackageName())));
					// Only the text "TRUE" marks the row checked in getView; any other value
					// returned reads as unchecked.
					map.put("Cat_GROUPCHECK",
							Checked_Category(c.getString(c
									.getColumnIndex("Cat_ID"))));
					list_Categoty.add(map);

				} while (c.moveToNext());

			}
		}

		adapter = new ListAdapter(Activity_Map_Select_Catagory.this,
				list_Categoty);
		listView.setAdapter(adapter);
		listView.setVisibility(ListView.VISIBLE);
	}

	public class ListAdapter extends BaseAdapter {
		ListView listVpop;
		private Context context;
		public Activity activity;
		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		CheckBox check;
		Activity_Selecet_Images_Profile.ViewHolder holder;

		/**
		 * Keyed by list position: an entry means checked and a missing key means unchecked, so the
		 * toggles test presence, never the value.
		 */
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public ListAdapter(Context c, ArrayList<HashMap<String, String>> list) {

			List = list;
			this.context = c;

		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);

		}

		public String getItemData(int position, String word) {
			return List.get(position).get(word);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				vi = inflater.inflate(
						R.layout.activity_map_select_category_item, null);

				vi.setTag(holder);

			} else {
				holder = (Activity_Selecet_Images_Profile.ViewHolder) vi.getTag();
			}

			final LinearLayout img_next_btn = (LinearLayout) vi
					.findViewById(R.id.img_next_btn);
			final TextView textView = (TextView) vi.findViewById(R.id.textView);
			final CheckBox check = (CheckBox) vi
					.findViewById(R.id.img_checkBox);

			check.setTag(List.get(position).get("Cat_GROUPID"));
			textView.setText(List.get(position).get("Cat_GROUPNAME"));

			// Row tap and box tap run the same toggle. Unchecking writes "FALSE" to the row and
			// runs the group and child updates with "False", while checking does the same with
			// "TRUE". Both write to the database at once, with no Done needed.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state.get(position) != null) {
						state.remove(position);
						check.setChecked(false);
						List.get(position).put("Cat_GROUPCHECK", "FALSE");
						db.UpdateNonSubCategotyByCat(List.get(position).get(
								"Cat_GROUPID"));
						Checked_ChildSubCategory(List.get(position).get(
								"Cat_GROUPID"), "False");
						Log.i("Cat_GROUPID", "False");
					} else {
						state.put(position, true);
						check.setChecked(true);
						List.get(position).put("Cat_GROUPCHECK", "TRUE");
						db.UpdateAllSubCategotyByGroupID(List.get(position)
								.get("Cat_GROUPID"));
						Checked_ChildSubCategory(List.get(position).get(
								"Cat_GROUPID"), "TRUE");
						Log.i("Cat_GROUPID", "True");
					}

				}
			});

			
			 // CompoundButton has already flipped the box when this runs; setChecked then puts it
			 // to the value state decides, keeping box and state in step.
			 check.setOnClickListener(new View.OnClickListener() {
			 
				 @Override
				 public void onClick(View v) {
						if (state.get(position) != null) {
							state.remove(position);
							check.setChecked(false);
							List.get(position).put("Cat_GROUPCHECK", "FALSE");
							db.UpdateNonSubCategotyByCat(List.get(position).get(
									"Cat_GROUPID"));
							Checked_ChildSubCategory(List.get(position).get(
									"Cat_GROUPID"), "False");
							Log.i("Cat_GROUPID", "False");
						} else {
							state.put(position, true);
							check.setChecked(true);
							List.get(position).put("Cat_GROUPCHECK", "TRUE");
							db.UpdateAllSubCategotyByGroupID(List.get(position)
									.get("Cat_GROUPID"));
							Checked_ChildSubCategory(List.get(position).get(
									"Cat_GROUPID"), "TRUE");
							Log.i("Cat_GROUPID", "True");
						}
					
				}
			});
			

			// Opens the sub category screen, which reads Cat_GROUPID and Cat_GROUPNAME from these
			// extras.
			img_next_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Activity_Map_Select_Catagory.this,
							Activity_Map_Select_Sub_Catagory.class);
					intent.putExtra("Cat_GROUPID",
							List.get(position).get("Cat_GROUPID"));
					intent.putExtra("Cat_GROUPNAME",
							List.get(position).get("Cat_GROUPNAME"));
					startActivity(intent);
				}
			});

			if (state.get(position) == null) {
				check.setChecked(false);
			} else {
				check.setChecked(true);

			}

			// Applied last, so the database-derived flag decides state and the box on every bind.
			// Cat_GROUPCHECK is loaded by LoadCategory and follows each tap.
			if (List.get(position).get("Cat_GROUPCHECK").equals("TRUE")) {
				state.put(position, true);
				check.setChecked(true);
			} else {
				state.remove(position);
				check.setChecked(false);
			}

			return vi;
		}

	}

	// Returns "TRUE" if a checked sub category of the group is found,
	// otherwise resets the visited sub categories' children.
	private String Checked_Category(String Cat_GROUPID) {
		// With an empty cursor no update runs and "FLASE" is returned, which getView shows as
		// unchecked.
		Cursor c1 = db.ShowSubCategotyCheckBool(Cat_GROUPID);
		if (c1.getCount() > 0) {
			if (c1.moveToFirst()) {

				do {

					Log.i("CHECK",
							c1.getString(c1.getColumnIndex("SubCat_Name")));

					if (c1.getString(c1.getColumnIndex("Cat_ID")).equals(
							Cat_GROUPID)) {

						return "TRUE";

					} else {
						String SubCat_ID = c1.getString(c1
								.getColumnIndex("SubCat_ID"));
						db.UpdateSubChildCategory(SubCat_ID, "FLASE");
					}

				} while (c1.moveToNext());

			}
		}

		return "FLASE";

	}

	/**
	 * Writes check to the child entries of every sub category in the group, one row at a time.
	 */
	private void Checked_ChildSubCategory(String Cat_GROUPID, String check) {
		// An empty cursor writes nothing for the group.
		Cursor cSub = db.ShowSubCategoty(Cat_GROUPID);
		if (cSub.getCount() > 0) {
			if (cSub.moveToFirst()) {

				do {

					String SubCat_ID = cSub.getString(cSub
							.getColumnIndex("SubCat_ID"));

					db.UpdateSubChildCategoryBySubCat(SubCat_ID, check);

				} while (cSub.moveToNext());

			}
		}

	}

	/**
	 * Pairs with db.open in onResume, so the click handlers, which only run while the screen is
	 * resumed, find it open.
	 */
	@Override
	protected void onPause() {
		db.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
