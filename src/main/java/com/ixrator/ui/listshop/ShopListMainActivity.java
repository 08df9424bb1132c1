/*
 * Hosts the shop list screen, with three tabs ("near", "promotion", "new"), a category panel that
 * can be shown or hidden, and a button that opens the map. onCreate sets up the views first, then
 * loads the fragment for the current tab; the tab icons must exist before loadFragment runs. The
 * chosen category id and the current tab are the shared state: both tab clicks and category
 * selection call loadFragment, which builds a new list fragment for the tab and passes it the
 * category. Category choices come back from ListCategoryFragment through onSelectGategory.
 */
package com.ixrator.ui.listshop;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.db.DataBaseShop;
import com.ixrator.main.Activity_Home;
import com.ixrator.main.Activity_Map;
import com.ixrator.main.Activity_Map_Select_Catagory;
import com.ixrator.main.BaseActivity;
import com.ixrator.main.R;
import com.ixrator.util.Consts;

public class ShopListMainActivity extends BaseActivity implements ListCategoryFragment.ListCategoryListener {

	ImageView img_tab1;
	ImageView img_tab2;
	ImageView img_tab3;
	ImageView img_check;
	
	RelativeLayout RelativeLayout_show;
	
	LinearLayout layout_check;
	
	LinearLayout img_search;
	
	/**
	 * Current category id; "0" is the "All" row and means no category filter.
	 */
	String selectCategory = "0";
	
	DataBaseShop  db;
	
	/**
	 * Static, so it outlives this activity instance within the process; a later visit opens on the
	 * last tab used.
	 */
	public static String typeSelectNow = "near";
	
	Fragment fragmentCategory;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        // Must come before setContentView, or Android throws when the window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_shop_list);
        
        // Runs after setContentView because the category fragment and the views it looks up come
        // from that layout.
        initUI();
        
        db         = new DataBaseShop(this);     
        db.open();
        db.createTable();
        
        loadFragment(typeSelectNow);
        
        
    }
	
	/**
	 * Click handler referenced by name, presumably from the layout XML, like the other
	 * View-argument methods here.
	 */
	public void backClick(View v){
		finish();
	}
	
	public void selectCategoryClick(View v){
		if(isShowSelect){
			inVisibleTabSelection();
		} else {
			visibleTabSelection();
		}
		
	}
	
	public void clickTab1(View v){
		loadFragment("near");
	}
	
	public void clickTab2(View v){
		loadFragment("promotion");
	}
	
	public void clickTab3(View v){
		loadFragment("new");
	}
	
	/**
	 * Records the mode first, so a later category change reloads the same tab. Then it updates the
	 * icons and gives the new fragment the current category. A mode other than the three known
	 * strings passes a null fragment to setCurrentFragment.
	 */
	private void loadFragment(String mode){
		Fragment fragment = null;
		
		typeSelectNow = mode;
		
		// Update Tab icon
		actionTab(mode);
		if(mode.equals("near")){
        	fragment = ShopNearListFragment.newInstance(selectCategory);
        } 
		if(mode.equals("new")){
        	fragment = ShopNewListFragment.newInstance(selectCategory);
        } 
		if(mode.equals("promotion")){
        	fragment = ShopPromotionListFragment.newInstance(selectCategory);
        }
		
		setCurrentFragment(fragment);
	}
	
	private void initUI(){
		
		ListCategoryFragment fragmentCategory = (ListCategoryFragment)getFragmentManager().findFragmentById(R.id.fragment_category);
		fragmentCategory.setListener(ShopListMainActivity.this);
		// Starts with the All row ("0") selected, matching the default selectCategory.
		fragmentCategory.loadCategoryData("0");
		
		RelativeLayout_show = (RelativeLayout) findViewById(R.id.LinearLayout_show);
		layout_check = (LinearLayout) findViewById(R.id.layout_check);
		img_check = (ImageView) findViewById(R.id.img_check);
		
		RelativeLayout_show.setVisibility(View.GONE);
		
		img_search = (LinearLayout) findViewById(R.id.img_search);
		
		img_search = (LinearLayout) findViewById(R.id.img_search);
		img_tab1 = (ImageView) findViewById(R.id.img_tab1);
		img_tab2 = (ImageView) findViewById(R.id.img_tab2);
		img_tab3 = (ImageView) findViewById(R.id.img_tab3);
		
		TextView txt_shopnear =  ((TextView)findViewById(R.id.txt_shopnear));
		TextView txt_shoppromotion =  ((TextView)findViewById(R.id.txt_shoppromotion));
		TextView txt_shopnew =  ((TextView)findViewById(R.id.txt_shopnew));
		
		
		txt_shopnear.setText(AndroidApp.txt_menu_shop_near); 
		txt_shoppromotion.setText(AndroidApp.txt_menu_shop_promotion);
		txt_shopnew.setText(AndroidApp.txt_menu_shop_new);
		
		/// เปิดหน้าจอ map เลือกสถานที่
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets static fields on the target activities before starting one; this is how the
				// map screen gets the search mode and the current category.
				Intent intent = new Intent(ShopListMainActivity.this, Activity_Map_Select_Catagory.class);
				Activity_Map.SearchModeShow = Consts.SEARCH_MODE_MAP;
				Activity_Home.formHomePage = true;
				Activity_Home.Category = selectCategory;
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Resets all three icons before highlighting one, so at most one tab looks active at a time.
	 */
	private void actionTab(String mode){
		img_tab1.setImageResource(R.drawable.icon_shop_near); 
		img_tab2.setImageResource(R.drawable.icon_shop_promotion); 
		img_tab3.setImageResource(R.drawable.icon_shop_new); 
		
		if(mode.equals("near")) img_tab1.setImageResource(R.drawable.icon_shop_near_active); 
		else if(mode.equals("promotion")) img_tab2.setImageResource(R.drawable.icon_shop_promotion_active);
		else if(mode.equals("new")) img_tab3.setImageResource(R.drawable.icon_shop_new_active);
		
	}
	
	/**
	 * Tracks whether the category panel is shown, so selectCategoryClick can toggle it.
	 */
	boolean isShowSelect = false;
	
	private void inVisibleTabSelection(){
		isShowSelect = false;
		img_check.setImageResource(R.drawable.icon_map_check);
		RelativeLayout_show.setVisibility(View.GONE);
	}
	
	private void visibleTabSelection(){
		isShowSelect = true;
		img_check.setImageResource(R.drawable.icon_map_checked);
		RelativeLayout_show.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the tapped category id and rebuilds the current tab's list with it, then closes the
	 * panel.
	 */
	@Override
	public void onSelectGategory(Object result) {
		
		selectCategory = (String)result;
		loadFragment(typeSelectNow);
		inVisibleTabSelection();
		
	}
	
}
