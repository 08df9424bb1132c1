/*
 * Shows a shop's reviews in a list sized to fit its content. After the view exists, a caller
 * invokes loadShopReviewData with a shop id. The task then calls back onResultFormTask with the
 * review maps, which builds the adapter, hides the progress bar and sets the ListView height to
 * the sum of its measured row heights. An empty result, a failed load or any exception while
 * binding hides the whole fragment view.
 */
package com.ixrator.ui.review;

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

public class ShopReviewList_Fragment extends BaseFragment implements LoadShopReviewDataTask.ReceiveDataListener {

	View rootView;
	ProgressBar progressBar_shop_review;
	private ShopReviewListAdapter listAdapter;
	ListView shopReviewListView;
	LinearLayout layout_review;
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		    
		    rootView = layoutInflater.inflate(R.layout.fragment_shop_review, container, false);
		    
		   
		    shopReviewListView = (ListView) rootView.findViewById(R.id.listView1);
		    progressBar_shop_review  = (ProgressBar) rootView.findViewById(R.id.progressBar_shop_review);
		    layout_review  = (LinearLayout) rootView.findViewById(R.id.layout_review);
		    
		    return rootView;
	}
	
	

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	
	/**
	 * Must be called after onCreateView, since both callbacks use rootView and the list view;
	 * baseActivity comes from BaseFragment.
	 */
	public void loadShopReviewData(String ShopID) {
		Log.i("Action:", "loadShopBranchData : " + ShopID);
		LoadShopReviewDataTask loadTask = new LoadShopReviewDataTask(this, baseActivity);
		loadTask.execute(ShopID);
			
	}
	
	@Override
	public void onResultFormTask(Object object) {
		
		try {

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) object;
			Log.i("LoadShopReview count", String.valueOf(listData.size()));
			if (listData.size() > 0) {
				Log.i("Action:", "ShopBranchListAdapter : ");
				listAdapter = new ShopReviewListAdapter(baseActivity,listData);
				shopReviewListView.setAdapter(listAdapter);
				progressBar_shop_review.setVisibility(View.GONE);
			}else{
				rootView.setVisibility(View.GONE);
			}	
			
			//SET Height ListView
			int listviewElementsheight = 0;
		
				// Each row is built fresh (null convertView) and measured with no size limit. For
				// example, three rows measuring 200 pixels each give a 600-pixel list, so every
				// row shows without the list scrolling itself.
				for (int i = 0; i < listAdapter.getCount(); i++) {
			        View mView = listAdapter.getView(i, null, shopReviewListView);
			        mView.measure(
			                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
			                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			        );
			        listviewElementsheight += mView.getMeasuredHeight();
			    }	
				
				// The cast assumes the ListView sits in a LinearLayout; any other parent throws,
				// and the catch below hides the view.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shopReviewListView.getLayoutParams();
				
				lp.height = listviewElementsheight;
				shopReviewListView.setLayoutParams(lp);
			
		    
			
		} catch (Exception e) {
			rootView.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onException(Exception e) {
		// A failed load shows nothing instead of an error message.
		rootView.setVisibility(View.GONE);
	}
}
