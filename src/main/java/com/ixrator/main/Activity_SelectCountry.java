/*
 * Shows a filterable list of ten fixed countries with their calling codes and flags, and returns
 * the one the user taps to the calling activity. setViewStub fills countryList once and inflates
 * the list layout into historyContainer. Each change to the filter text clears the container and
 * inflates a fresh copy holding only the matching countries. setUIElements copies the chosen list
 * into the static shownCountries, which the static CountryListAdapter reads; a row tap puts the
 * country code and flag resource id into the result with RESULT_OK and finishes.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewStub.OnInflateListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.classes.CountryInfo;

import java.util.ArrayList;

public class Activity_SelectCountry extends Activity {
	ListView countryListView;
	FrameLayout historyContainer;
	ViewStub viewStub;
	/**
	 * Static backing list for CountryListAdapter. Every setUIElements call replaces its contents.
	 */
	static final ArrayList<CountryInfo> shownCountries = new ArrayList<CountryInfo>();
	/**
	 * Full list in insertion order, filled once by setViewStub; filtering copies from it and never
	 * changes it.
	 */
	ArrayList<CountryInfo> countryList = new ArrayList<CountryInfo>();
	String displayName = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_country);
        // Keeps the keyboard hidden when the screen opens, even though the filter field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        historyContainer = (FrameLayout)findViewById(R.id.historyContainerLayout);
        EditText filterEditText = (EditText) findViewById(R.id.filter_text);
        
        filterEditText.addTextChangedListener(new TextWatcher()
        {
        	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
        	{
        		// Drops the previously inflated layout so the container holds one historylist at a
        		// time; otherwise the findViewById in setUIElements could find an older copy.
        		historyContainer.removeAllViews();
        		ArrayList<CountryInfo> filteredCountries = new ArrayList<CountryInfo>();
        		filteredCountries.addAll(countryList);
        		for(CountryInfo cif : countryList)
        		{
        			// Names are stored in upper case, so upper-casing the typed text makes the
        			// match case-insensitive; it is a substring test, so "ia" keeps CAMBODIA,
        			// INDONESIA and MALAYSIA, and empty text keeps every country.
        			if(cif.getCountryName().indexOf(cs.toString().toUpperCase()) == -1)
        			{
        				// Removes from the copy while iterating over countryList, so the list
        				// being iterated is never modified.
        				filteredCountries.remove(cif);
        			}
        		}
        		viewStub = new ViewStub(Activity_SelectCountry.this, R.layout.history_select);
    			viewStub.setOnInflateListener(new OnInflateListener()
    		    {
    	    		public void onInflate(ViewStub stub, View inflated)
    	    		{	
    	    			setUIElements(inflated, filteredCountries);
    	    		}
    		    });
    			historyContainer.addView(viewStub);
    			// Inflating replaces the stub with the layout and fires onInflate, which binds the
    			// filtered list.
    			viewStub.inflate(); 
        	}
        	
        	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        	{
        		
        	}
        	
        	public void afterTextChanged(Editable s)
            {
        		
        	}
        });

        LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
        img_back_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

		setViewStub();
    }
    
    private void setViewStub() {
    	// The unfiltered list shows countries in this order; the code string is what a tap returns
    	// as param_country_code.
    	setData("CAMBODIA", "855", R.drawable.flang_kh);
    	setData("HONG KONG", "852", R.drawable.flang_hk);
    	setData("INDONESIA", "62", R.drawable.flang_id);
    	setData("JAPAN", "81", R.drawable.flang_jp);
    	setData("LAOS", "856", R.drawable.flang_la);
    	setData("MALAYSIA", "60", R.drawable.flang_my);
    	setData("MYANMAR", "95", R.drawable.flang_mm);
    	setData("SINGAPORE", "65", R.drawable.flang_sg);
    	setData("THAILAND", "66", R.drawable.flang_th);
    	setData("VIETNAM", "84", R.drawable.flang_vn);
    	
		viewStub = new ViewStub(this, R.layout.history_select);
		viewStub.setOnInflateListener(new OnInflateListener()
	    {
    		public void onInflate(ViewStub stub, View inflated)
    		{	
    			setUIElements(inflated, countryList);
    		}
	    });
		historyContainer.addView(viewStub);
		viewStub.inflate();
    }
    
    private void setData(String countryName, String countryCode, int countryImage) {
		CountryInfo countryInfo = new CountryInfo();
		countryInfo.setCountryName(countryName);
		countryInfo.setCountryCode(countryCode);
		countryInfo.setCountryImage(countryImage);
		
		countryList.add(countryInfo);
    }
    
    /**
     * findViewById searches the whole activity, so it relies on the container holding only the
     * newly inflated layout; the new adapter reads shownCountries directly, so that list is
     * refilled before the adapter is set.
     */
    private void setUIElements(View v, ArrayList<CountryInfo> countries) {
		if(v != null)
		{
			// Cleared and refilled in place because the field is final and read by the static
			// adapter.
			shownCountries.clear();
			shownCountries.addAll(countries);
			countryListView = (ListView) findViewById(R.id.historylist);
			countryListView.setAdapter(new CountryListAdapter(this));
			registerForContextMenu(countryListView);
		}
	}

    /**
     * Static, so it cannot reach countryList and reads the static shownCountries instead; the
     * context inflates rows and, cast to Activity, returns the result, so it must be an Activity.
     */
    static class CountryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;
		public CountryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context=context;
		}
		public int getCount() {
			return shownCountries.size();
		}

		/**
		 * Returns the position, not the CountryInfo; rows look up their country in shownCountries
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_country_item, null);
				holder = new ViewHolder();
				holder.countryName = (TextView)convertView.findViewById(R.id.historytext);
				holder.imgFlang = (ImageView)convertView.findViewById(R.id.imgFlang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// A new listener is set on every bind, so a recycled row returns the country at its
			// current position rather than the one it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle conData = new Bundle();
					conData.putString("param_country_code", shownCountries.get(position).getCountryCode());
					// The flag goes back as the decimal text of its drawable resource id.
					conData.putString("param_country_img", String.valueOf(shownCountries.get(position).getCountryImage()));
					
					Intent intent = new Intent();
					intent.putExtras(conData);
					((Activity)context).setResult(Activity.RESULT_OK, intent);
					((Activity)context).finish();
					
				}
			});

			holder.countryName.setText(shownCountries.get(position).getCountryName());
			holder.imgFlang.setImageResource(shownCountries.get(position).getCountryImage());
			// Return the view object
			return convertView;
		}
	static class ViewHolder {
		TextView countryName;
		ImageView imgFlang;
	}
		
	}
}
