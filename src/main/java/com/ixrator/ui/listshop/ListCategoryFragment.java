/*
 * Shows a fixed list of shop categories and reports the one the user taps to a listener. The host
 * must call setListener and then loadCategoryData after onCreateView has run, because loading uses
 * the list view found there and a tap goes straight to the adapter and listener. A tap stores the
 * row's id as the adapter's selection, redraws the rows and passes the id on.
 */
package com.ixrator.ui.listshop;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrator.main.R;
import com.ixrator.util.Consts;

import java.util.ArrayList;
import java.util.HashMap;

public class ListCategoryFragment extends Fragment {
	
	/**
	 * Receives the chosen category id on each tap; must be set through setListener before the user
	 * can tap.
	 */
	ListCategoryListener listCategoryListener;
	
	/**
	 * Rebuilt on each loadCategoryData call; each row maps the keys Cat_GROUPID and Cat_GROUPNAME
	 * to strings.
	 */
	ArrayList<HashMap<String, String>> listData;
	
	public interface ListCategoryListener {
		public void onSelectGategory(Object result);
	}

	public void setListener(ListCategoryListener listener){
		listCategoryListener = listener;
	}
	
	ListView categorylistView;

	public ListCategoryFragment() {
		
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
		
		categorylistView = (ListView) rootView.findViewById(R.id.categorylistView);
		
		initListeners();
		
		return rootView;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	
	private ListCategoryAdapter listCategoryAdapter;
	
	/**
	 * Builds nine rows: the first eight entries of Consts.CatID and Consts.CatName, then an "All"
	 * row with id "0". The selectCate argument marks which row the adapter treats as selected, for
	 * example "0" for All.
	 */
	public void loadCategoryData(String selectCate){
		
        String CAT_ID  = "Cat_GROUPID";
        String CAT_NAME= "Cat_GROUPNAME";
        
        listData = new ArrayList<HashMap<String, String>>();
        
        // Reads indexes 0 to 7, so both Consts arrays need at least eight entries or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < 8; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(CAT_ID, Consts.CatID[i]);
            map.put(CAT_NAME, Consts.CatName[i]);
            listData.add(map);
        }
        
        
        HashMap<String, String> map = new HashMap<String, String>();
        // Id "0" is the same value LoadShopDataTask treats as "no category filter".
        map.put(CAT_ID, "0");
        map.put(CAT_NAME, "All");
        listData.add(map);        
        
		Log.i("selectCategory", selectCate);
		listCategoryAdapter = new ListCategoryAdapter(getActivity(), listData, "near");
		listCategoryAdapter.selectCate = selectCate;
		categorylistView.setAdapter(listCategoryAdapter);
    	categorylistView.setVisibility(View.VISIBLE);
        
        
	}
	
	private void initListeners(){
		// Set up in onCreateView, so it exists before any rows are loaded.
		categorylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	        	// The selection is stored in the adapter first so that notifyDataSetChanged
	        	// redraws the rows with the new choice before the listener reacts.
	        	listCategoryAdapter.selectCate = listCategoryAdapter.getDataId(position);
	        	listCategoryAdapter.notifyDataSetChanged();
	        	listCategoryListener.onSelectGategory(listCategoryAdapter.selectCate);
	        }
	    });
	}
	
}
