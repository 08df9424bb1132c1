/*
 * Lists shops with promotions in one category. onCreateView reads the category argument, shows the
 * spinner, hides the list and starts a LoadShopDataTask of kind "promotion" right away. Results
 * arrive in onResultFormTask, which shows them through a ShopPromotionListAdapter. Errors arrive
 * in onException, which only hides the spinner.
 */
package com.ixrator.ui.listshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrator.main.R;
import com.ixrator.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPromotionListFragment extends BaseFragment implements LoadShopDataTask.ReceiveDataListener {

	public ShopPromotionListFragment() {

	}

	ListView shopListView;
	ProgressBar progressBar1;

	private ShopPromotionListAdapter shopPromotionListAdapter;

	/**
	 * The category given to newInstance, kept in the arguments and read when the view is created.
	 */
	String selectCategory = "";

	public static ShopPromotionListFragment newInstance(String cate) {
		ShopPromotionListFragment fragment = new ShopPromotionListFragment();
		Bundle args = new Bundle();
		args.putString("Category", cate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shoplist, container,
				false);
		shopListView = (ListView) rootView.findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		// This requires the arguments set by newInstance; getArguments returns null if the
		// fragment was made any other way.
		selectCategory = getArguments().getString("Category");
		loadShopPromotionData();
		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * This runs on every view creation, so each time this view is rebuilt the list is loaded
	 * again.
	 */
	private void loadShopPromotionData() {
		shopListView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);

		new LoadShopDataTask(this, baseActivity).execute("promotion",
				selectCategory);
	}

	@Override
	public void onResultFormTask(Object result) {
		try {
			// Results that are not an ArrayList are dropped, which keeps the spinner on screen.
			if (result instanceof ArrayList<?>) {

				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) result;

				progressBar1.setVisibility(View.GONE);
				shopListView.setVisibility(View.VISIBLE);

				// The adapter gets "near" as its type, which ShopPromotionListAdapter does not
				// store.
				shopPromotionListAdapter = new ShopPromotionListAdapter(baseActivity,
						listData, "near");

				shopListView.setAdapter(shopPromotionListAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onException(Exception e) {
		progressBar1.setVisibility(View.GONE);
	}
}
