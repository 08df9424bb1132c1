/*
 * Lists new shops in one category. onCreateView reads the category from the arguments, hides the
 * list behind the spinner and at once starts a LoadShopDataTask of kind "new". The task answers
 * through onResultFormTask, which shows the rows in a ShopNewListAdapter, or through onException,
 * which hides the spinner.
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

public class ShopNewListFragment extends BaseFragment implements LoadShopDataTask.ReceiveDataListener {

	public ShopNewListFragment() {

	}

	ListView shopListView;
	ProgressBar progressBar1;

	private ShopNewListAdapter shopNewListAdapter;

	/**
	 * The category given to newInstance, kept in the arguments and read when the view is created.
	 */
	String selectCategory = "";

	public static ShopNewListFragment newInstance(String cate) {
		ShopNewListFragment fragment = new ShopNewListFragment();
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

		// This needs the arguments set by newInstance; getArguments is null otherwise.
		selectCategory = getArguments().getString("Category");
		loadShopNewData();
		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void loadShopNewData() {
		
		shopListView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);

		// Unlike the near list, only the kind and category are passed, with no coordinates.
		new LoadShopDataTask(this, baseActivity).execute("new",
				selectCategory);
	}

	@Override
	public void onResultFormTask(Object result) {
		try {
			// A result that is not an ArrayList leaves the spinner shown and the list hidden.
			if (result instanceof ArrayList<?>) {

				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) result;

				progressBar1.setVisibility(View.GONE);
				shopListView.setVisibility(View.VISIBLE);

				shopNewListAdapter = new ShopNewListAdapter(baseActivity,
						listData, "near");

				shopListView.setAdapter(shopNewListAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onException(Exception e) {
		// The list was hidden before the task started, so after an error the area is left empty.
		progressBar1.setVisibility(View.GONE);
	}
}
