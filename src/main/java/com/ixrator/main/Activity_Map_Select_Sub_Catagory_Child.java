/*
 * Shows the child entries stored under one sub-category, whose ID comes from the "SUBCAT_ID"
 * intent extra, as a checkable list, and writes each check change straight to the local database.
 * onCreate opens the DataBase and reads rows from ShowSubCategoryChild into ChildData objects. It
 * passes that same FilterList to ListAdapter, so the list and the adapter share one set of
 * objects. Row and checkbox clicks update the child's flag and then the parent sub-category's
 * flag. Menu returns to Activity_Home with FLAG_ACTIVITY_CLEAR_TOP; back and Done only finish,
 * because every change is already saved.
 */
package com.ixrator.main;

import android.annotation.SuppressLint;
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

public class Activity_Map_Select_Sub_Catagory_Child extends Activity {
	ListView listView;
	ImageView img_cat;
	private SoapObject result_data;
	Soap_Webservice sp = new Soap_Webservice();
	ValueHolder vh = ValueHolder.getSingletonObject();
	String Lang;
	ListAdapter adapter;
	@SuppressLint("UseSparseArrays")
	static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	String SUBCAT_ID;
	DataBase db;
	ArrayList<ChildData> FilterList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_select_sub_catagory);
		// The activity must be started with a "SUBCAT_ID" extra; getExtras() is null when the
		// intent carries none.
		SUBCAT_ID = getIntent().getExtras().getString("SUBCAT_ID");
		db = new DataBase(this);
		// Opened here before the query below and closed in onDestroy.
		db.open();
		Lang = AndroidApp.AppLanguage;
		listView = (ListView) findViewById(R.id.listView1);
		img_cat = (ImageView) findViewById(R.id.img_cat);
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		Button btn_done = (Button) findViewById(R.id.btn_done);

		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_done.setText(AndroidApp.txt_Done);

		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Map_Select_Sub_Catagory_Child.this, Activity_Home.class);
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
		FilterList = new ArrayList<ChildData>();
		Cursor c = db.ShowSubCategoryChild(SUBCAT_ID);
		// An empty cursor leaves FilterList empty; the adapter is still attached and shows no
		// rows.
		if (c.getCount() > 0) {

			if (c.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					ChildData data = new ChildData();
					data.setChild_ID(c.getString(c.getColumnIndex("Child_ID")));
					data.setChild_Name(c.getString(c.getColumnIndex("Child_Name")));
					// The flag is stored as text; only the exact string "TRUE" counts as checked,
					// so "true" or any other value loads as unchecked.
					if (c.getString(c.getColumnIndex("Child_Check")).equals("TRUE")) {
						data.setChild_Check(true);
					} else {
						data.setChild_Check(false);
					}
					FilterList.add(data);
				} while (c.moveToNext());
			}
		}
		adapter = new ListAdapter(this, FilterList);
		listView.setAdapter(adapter);
	}

	/**
	 * Walks adapter positions against the static state map, writing "TRUE" for checked positions,
	 * then sets Activity_Map_Select_Catagory.isUpdate to "YES" and finishes.
	 */
	private void UpdateCheck() {

		for (int j = 0; j < adapter.getCount(); j++) {
			if (state.get(j) != null) {
				HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(j);

				db.UpdateSubChildCategory(map.get("Child_ID").toString(), "TRUE");
				db.UpdateSubCategoty(SUBCAT_ID, "TRUE");
			} else {
				HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(j);
				db.UpdateSubCategoty(map.get("Child_ID").toString(), "FALSE");

			}

		}
		Activity_Map_Select_Catagory.isUpdate = "YES";
		finish();
	}

	// "TRUE" while a child other than the given one is checked, else "FALSE".
	private String OtherChildCheck(ChildData child) {
		// Compares by reference, so the given child is skipped even if checked. With A checked and
		// B unchecked, OtherChildCheck(B) returns "TRUE" and OtherChildCheck(A) returns "FALSE".
		for (ChildData data : FilterList)
			if (data != child && data.isChecked())
				return "TRUE";
		return "FALSE";
	}

	/**
	 * Caches the row's TextView on the row's tag, so recycled rows skip that lookup.
	 */
	public class ViewHolder {
		TextView textView;

	}

	/**
	 * Holds the activity's FilterList itself rather than a copy, so a toggle made through either
	 * reference changes the same ChildData.
	 */
	public class ListAdapter extends BaseAdapter {
		public Activity activity;
		CheckBox check;
		ListView listVpop;
		ArrayList<ChildData> List = new ArrayList<ChildData>();
		private Context context;
		/**
		 * Reassigned on every getView call; it always holds the holder of the row bound last.
		 */
		ViewHolder holder;

		// Constructor
		public ListAdapter(Context c, ArrayList<ChildData> list) {
			List = list;
			context = c;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns "" for any position and key.
		 */
		public String getItemData(int position, String word) {
			return "";
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChildData childdata = (ChildData) getItem(position);
			View vi = convertView;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.activity_map_select_item, null);
				vi.setTag(holder);
				holder.textView = (TextView) vi.findViewById(R.id.textView);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The checkbox and image are looked up on every bind, not cached in ViewHolder.
			final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.img_checkBox);
			ImageView view = (ImageView) vi.findViewById(R.id.img_subcat);
			// FilterList is the same list the adapter holds, so child and childdata are one
			// object. Toggling first means the check below reads the new state. Checking a child
			// marks the parent sub-category TRUE; unchecking one marks it FALSE only when no other
			// child stays checked.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("click", "click");
					ChildData child = FilterList.get(position);
					child.toggleChecked();
					checkBox.setChecked(child.isChecked());

					if (childdata.getChild_Check()) {
						db.UpdateSubChildCategory(childdata.getChild_ID(), "TRUE");
						db.UpdateSubCategoty(SUBCAT_ID, "TRUE");
					} else {
						db.UpdateSubChildCategory(childdata.getChild_ID(), "FALSE");
						db.UpdateSubCategoty(SUBCAT_ID, OtherChildCheck(childdata));
					}

				}
			});

			// The checkbox has already flipped when onClick runs, so isChecked() is the new state.
			// The tag read here is set below to the same childdata, and its flag is updated only
			// after the database writes.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					ChildData data = (ChildData) cb.getTag();
					if (cb.isChecked()) {
						db.UpdateSubChildCategory(childdata.getChild_ID(), "TRUE");
						db.UpdateSubCategoty(SUBCAT_ID, "TRUE");
					} else {
						db.UpdateSubChildCategory(childdata.getChild_ID(), "FALSE");
						db.UpdateSubCategoty(SUBCAT_ID, OtherChildCheck(childdata));
					}
					data.setChild_Check(cb.isChecked());
				}
			});
			// setChecked does not fire an OnClickListener, so binding a row never writes to the
			// database.
			checkBox.setChecked(List.get(position).getChild_Check());
			checkBox.setTag(childdata);
			holder.textView.setText(childdata.getChild_Name());

			return vi;

		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}

	/**
	 * Holds one child row. Child_Check is a primitive boolean behind Boolean accessors, so
	 * setChild_Check(null) throws NullPointerException on unboxing.
	 */
	private static class ChildData {

		String Child_Name;
		String Child_ID;
		boolean Child_Check;

		public String getChild_Name() {
			return Child_Name;
		}

		public void setChild_Name(String Child_Name) {
			this.Child_Name = Child_Name;
		}

		public String getChild_ID() {
			return Child_ID;
		}

		public void setChild_ID(String Child_ID) {
			this.Child_ID = Child_ID;
		}

		public Boolean getChild_Check() {
			return Child_Check;
		}

		public void setChild_Check(Boolean Child_Check) {
			this.Child_Check = Child_Check;
		}

		public boolean isChecked() {

			return this.Child_Check;
		}

		public void toggleChecked() {
			Child_Check = !Child_Check;
		}
	}
}
