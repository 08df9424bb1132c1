/*
 * Hosts the branch list. loadShopBranchData starts a LoadShopBranchDataTask for a shop ID, with
 * this fragment as the listener. onResultFormTask installs a ShopBranchListAdapter over the
 * returned maps and hides the progress bar, then fixes the ListView's height to the total of its
 * rows so the whole list lays out at full length.
 */
package com.ixrator.ui.branch;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrator.main.R;
import com.ixrator.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopBranchList_Fragment extends BaseFragment implements LoadShopBranchDataTask.ReceiveDataListener {
	private ShopBranchListAdapter listAdapter;
	ListView shopBranchListView;
	ProgressBar progressBar_shop_branch;
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = layoutInflater.inflate(R.layout.fragment_shop_branch, container, false);
		shopBranchListView = (ListView)rootView.findViewById(R.id.listView1);
		progressBar_shop_branch = (ProgressBar)rootView.findViewById(R.id.progressBar_shop_branch);

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		
	}
	
	
	/**
	 * Each call runs a new task; its result arrives later, on the UI thread, through
	 * onResultFormTask or onException.
	 */
	public void loadShopBranchData(String ShopID) {
		Log.i("Action:", "loadShopBranchData : "+ShopID);
		new LoadShopBranchDataTask(this, baseActivity).execute(ShopID);
	}



	/**
	 * Failures end here with no change to the views, so the progress bar stays visible.
	 */
	@Override
	public void onException(Exception exception) {
	}

	@Override
	public void onResultFormTask(Object object) {
		try
		{
			ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>)object;
			// An empty list leaves the adapter unset and the progress bar visible.
			if(listData.size() > 0)
			{
				Log.i("Action:", "ShopBranchListAdapter : ");
				listAdapter = new ShopBranchListAdapter(baseActivity,listData);
				shopBranchListView.setAdapter(listAdapter);
				progressBar_shop_branch.setVisibility(View.GONE);
			}

			// Size the list to the summed height of its rows
			int listviewElementsheight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {

				// Passing null forces a fresh row for each position, and UNSPECIFIED specs let
				// each row report its natural height; for example, three rows of 120 px give a
				// list height of 360.
				View mView = listAdapter.getView(i, null, shopBranchListView);

				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				listviewElementsheight += mView.getMeasuredHeight();
			}
			// The cast requires the ListView's parent to be a LinearLayout; any exception in this
			// method is caught and only printed.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shopBranchListView.getLayoutParams();
			lp.height = listviewElementsheight ;
			shopBranchListView.setLayoutParams(lp);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
