/*
 * Lists the sub categories of one category group, named by the extras, with a check box per row.
 * It can open a sub category's children when the row has any. Checked state lives in the adapter's
 * position-keyed state map and in each row's Cat_CHECK text, both seeded from the database on
 * every resume. A row tap writes to the database at once, while a box change alone is stored only
 * when Done runs UpdateCheck. The database is opened in onCreate and closed in onDestroy.
 */
package com.ixrator.main;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class Activity_Map_Select_Sub_Catagory extends Activity {

	String Cat_GROUPNAME;
	String Cat_GROUPID;
	String Lang;
	ListView listView;
	ListAdapter adapter;
	DataBase db;

	ImageView img_cat;

	ValueHolder vh = ValueHolder.getSingletonObject();
	Soap_Webservice sp = new Soap_Webservice();
	private SoapObject result_data;
	/**
	 * Rebuilt on every resume, so coming back from the child screen shows current database values.
	 */
	ArrayList<HashMap<String, String>> FilterList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_select_sub_catagory);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present; a null Cat_GROUPID would fail at the first equals below.
		Cat_GROUPID = bundle.getString("Cat_GROUPID");
		Cat_GROUPNAME = bundle.getString("Cat_GROUPNAME");
		db = new DataBase(this);
		db.open();
		Lang = AndroidApp.AppLanguage;

		listView = (ListView) findViewById(R.id.listView1);

		img_cat = (ImageView) findViewById(R.id.img_cat);

		// Fixed group ids pick a header drawable; any other id keeps the image set by the layout.
		if (Cat_GROUPID.equals("8")) {

			img_cat.setImageResource(R.drawable.img_cat_shop_beauty);

		}

		if (Cat_GROUPID.equals("6")) {

			img_cat.setImageResource(R.drawable.img_life);

		}
		if (Cat_GROUPID.equals("4")) {

			img_cat.setImageResource(R.drawable.img_eating_drink);

		}
		if (Cat_GROUPID.equals("5")) {

			img_cat.setImageResource(R.drawable.img_entertrain);

		}

		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);

		btn_menu.setText(AndroidApp.txt_Menu);
		btn_done.setText(AndroidApp.txt_Done);

		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map_Select_Sub_Catagory.this,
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

		// Only Done saves through UpdateCheck; Back and Menu leave without writing the box states.
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateCheck();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		FilterList = new ArrayList<HashMap<String, String>>();

		// Each row of the group becomes a map whose keys the adapter and UpdateCheck read back.
		Cursor c = db.ShowSubCategoty(Cat_GROUPID);
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {

				do {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("Cat_GROUPID",
							c.getString(c.getColumnIndex("Cat_ID")));
					map.put("Cat_ID",
							c.getString(c.getColumnIndex("SubCat_ID")));
					map.put("Cat_Name",
							c.getString(c.getColumnIndex("SubCat_Name")));

					// Stored as text and parsed back with Integer.parseInt in getView; it is 0
					// when getIdentifier finds no drawable by that name.
					map.put("Cat_Icon",
							String.valueOf(getResources().getIdentifier(
									c.getString(c
											.getColumnIndex("SubCat_Icon")),
									"drawable", getPackageName())));

					// Raw SubCat_Check text. Only "TRUE" counts as checked in the adapter's state.
					map.put("Cat_CHECK",
							c.getString(c.getColumnIndex("SubCat_Check")));
					// Must be exactly "YES" for getView to show the next button.
					map.put("HaveChild",
							c.getString(c.getColumnIndex("HaveChild")));
					Log.i("Subcat", c.getString(c.getColumnIndex("SubCat_Name")) + "."
							+c.getString(c.getColumnIndex("SubCat_Check")));
					FilterList.add(map);

				} while (c.moveToNext());

			}
		}

		// A new adapter per resume re-seeds state from Cat_CHECK, so box changes not saved by Done
		// are dropped.
		adapter = new ListAdapter(Activity_Map_Select_Sub_Catagory.this,
				FilterList);
		listView.setAdapter(adapter);

	}

	public class ListAdapter extends BaseAdapter {
		ListView listVpop;
		private Context context;
		public Activity activity;
		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		CheckBox check;
		Activity_Selecet_Images_Profile.ViewHolder holder;
		/**
		 * Position to true for checked rows; a missing key means unchecked.
		 */
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public ListAdapter(Context c, ArrayList<HashMap<String, String>> list) {

			List = list;
			this.context = c;
			// Every row starts with its saved check, so Done keeps it for rows never shown.
			for (int i = 0; i < List.size(); i++)
				if (List.get(i).get("Cat_CHECK").equals("TRUE")) state.put(i, true);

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

				vi = inflater.inflate(R.layout.activity_map_select_item, null);

				vi.setTag(holder);

			}

			LinearLayout img_next_btn = (LinearLayout) vi
					.findViewById(R.id.img_next_btn);
			
			ImageView img_subcat = (ImageView) vi
					.findViewById(R.id.img_subcat);		

			TextView textView = (TextView) vi.findViewById(R.id.textView);

			final CheckBox check = (CheckBox) vi.findViewById(R.id.img_checkBox);

			check.setTag(List.get(position).get("Cat_ID"));
			textView.setText(List.get(position).get("Cat_Name"));
			
			img_subcat.setImageResource(Integer.parseInt(List.get(position).get("Cat_Icon")));

			if (List.get(position).get("HaveChild").equals("YES")) {
				img_next_btn.setVisibility(View.VISIBLE);
			} else {
				img_next_btn.setVisibility(View.INVISIBLE);
			}

			// Passes only the sub category id, as SUBCAT_ID.
			img_next_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Activity_Map_Select_Sub_Catagory.this,
							Activity_Map_Select_Sub_Catagory_Child.class);
					intent.putExtra("SUBCAT_ID",
							List.get(position).get("Cat_ID"));

					startActivity(intent);
				}
			});

			// Writes the sub category and its children at once, then flips the box, whose listener
			// below updates state and Cat_CHECK again.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state.get(position) != null) {

						db.UpdateSubCategoty(
								List.get(position).get("Cat_ID"), "False");
						db.UpdateSubChildCategoryBySubCat(
								List.get(position).get("Cat_ID"), "False");
						state.remove(position);
						check.setChecked(false);

					} else {
						db.UpdateSubCategoty(
								List.get(position).get("Cat_ID"), "TRUE");
						db.UpdateSubChildCategoryBySubCat(
								List.get(position).get("Cat_ID"), "TRUE");
						state.put(position, true);
						check.setChecked(true);

					}

				}
			});

			// Replaced before the setChecked calls below, so a recycled view updates state for
			// this position and not for the row it showed before. Cat_CHECK follows every change,
			// so a later bind keeps it.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						state.put(position, isChecked);
					} else {
						state.remove(position);
					}
					List.get(position).put("Cat_CHECK", isChecked ? "TRUE" : "FALSE");
				}
			});

			if (state.get(position) == null) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}

			if (List.get(position).get("Cat_CHECK").equals("TRUE")) {
				state.put(position, true);
				check.setChecked(true);
			} else {
				state.remove(position);
				check.setChecked(false);
			}

			return vi;
		}

	}

	/**
	 * Writes "TRUE" for positions with a state entry and "FALSE" for every other position. It
	 * then tells the category screen and closes.
	 */
	private void UpdateCheck() {
		// adapter.state is read directly, so this needs onResume to have built the adapter.
		// Example: three rows with state {1=true} write FALSE, TRUE, FALSE for positions 0, 1, 2.
		HashMap<Integer, Boolean> state = adapter.state;

		// store the checked state of every row in the database
		for (int j = 0; j < adapter.getCount(); j++) {

			// Only the sub category rows are written here, not their children, unlike a row tap.
			if (state.get(j) != null) {
				// getItem returns the row's HashMap<String,String>; the cast only reads Cat_ID, so
				// the value type does not matter here.
				HashMap<String, Object> MatchMap = (HashMap<String, Object>) adapter
						.getItem(j);
				String id = MatchMap.get("Cat_ID").toString();
				db.UpdateSubCategoty(id, "TRUE");
				
			} else {
				HashMap<String, Object> MatchMap = (HashMap<String, Object>) adapter
						.getItem(j);
				String id = MatchMap.get("Cat_ID").toString();
				db.UpdateSubCategoty(id, "FALSE");
			}

		}

		// A static flag on the category screen, reset to "NO" whenever that screen is created.
		Activity_Map_Select_Catagory.isUpdate = "YES";
		finish();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
