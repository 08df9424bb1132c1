/*
 * Binds each shop-branch map to a list row showing the branch name, an HTML detail block and a
 * route button. getView inflates list_item_shopbranch only when no recycled view is offered, and
 * caches the row's child views in a ViewHolder stored as its tag. It then rebinds every field,
 * because a recycled row still carries the previous branch's text and button state. The route
 * button opens Activity_Map_Route with the branch name and coordinates, and it is enabled only
 * when both coordinates are non-empty.
 */
package com.ixrator.ui.branch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.main.Activity_Map_Route;
import com.ixrator.main.ImageLoader;
import com.ixrator.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopBranchListAdapter extends BaseAdapter {
	  Activity activity = null;
	  /**
	   * Held by reference; rows read it by position on each bind and click. Each map needs all
	   * eight keys that LoadShopBranchDataTask fills, since getView calls equals on the looked-up
	   * values.
	   */
	  ArrayList<HashMap<String, String>> listData;
	  private LayoutInflater mInflater;
	  /**
	   * Reused by every getView call; it only points at the holder of the row currently being
	   * bound.
	   */
	  ViewHolder holder;
	  private ImageLoader imageLoader; 

	  public ShopBranchListAdapter(Activity a, ArrayList<HashMap<String, String>> listData) {
	    super();
	    activity = a;
	    this.listData = listData;
	    mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    imageLoader = new ImageLoader(activity.getApplicationContext());

	  }

	  public int getCount() {
	    return listData.size();
	  }

	  public Object getItem(int position) {
		  return listData.get(position);
	  }

	  public long getItemId(int position) {
	    // The position doubles as the row ID, so IDs follow list order.
	    return position;
	  }

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
		      if (convertView == null) {
			        holder = new ViewHolder();
			        convertView = mInflater.inflate(R.layout.list_item_shopbranch, null);
			        holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			        holder.txt_detail   = (TextView)convertView.findViewById(R.id.txt_detail);	
			        holder.btn_route = (Button)convertView.findViewById(R.id.btn_route);
			        holder.img_pic = (ImageView)convertView.findViewById(R.id.img_pic);
			        convertView.setTag(holder);
		      }
		      else {
		        holder = (ViewHolder)convertView.getTag();
		      }
		      
		      // A new listener is attached on every bind, so a recycled button opens the branch
		      // now at this position, not the one it was first bound to.
		      holder.btn_route.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Repeats the coordinate check, so a click starts the route screen only
						// with both latitude and longitude present.
						if(!listData.get(position).get("Shop_Lat").equals("") && !listData.get(position).get("Shop_Long").equals(""))
						{
							Intent intent = new Intent(activity,Activity_Map_Route.class);
							intent.putExtra("Name", listData.get(position).get("Shop_Name")); 
							intent.putExtra("ShopLat", listData.get(position).get("Shop_Lat"));
							intent.putExtra("ShopLon", String.valueOf(listData.get(position).get("Shop_Long")));
							activity.startActivity(intent);
						}
					}
					  
				});
		      
		      holder.txt_title.setText(listData.get(position).get("Shop_Name"));
		      
				
		      // Each part stays empty unless its field is non-empty, so blank fields drop out of
		      // the detail text entirely; for example, hours "9:00-18:00" with an empty phone
		      // yields only the bold hours label, the hours and a trailing <br/>.
		      String serviceTime = "";
		      String telephone = "";
		      String location = "";
		      String nearBTS = "";
		      
		      if(!listData.get(position).get("Shop_OpenClose").equals(""))
		      {
		    	  serviceTime = "<b>"+AndroidApp.txt_operation_hours+"</b>: "+listData.get(position).get("Shop_OpenClose")+"<br/>";
		      }
		      
		      
		      if(!listData.get(position).get("Shop_Phone").equals(""))
		      {
		    	  telephone = "<b>"+AndroidApp.txt_phone+"</b>: "+listData.get(position).get("Shop_Phone")+"<br/>";
		      }
		      
		      
		      if(!listData.get(position).get("Shop_NearBTS").equals(""))
		      {
		    	  nearBTS = "<b>"+AndroidApp.txt_NearBTS+"</b>: "+listData.get(position).get("Shop_NearBTS")+"<br/>";
		      }
		      
		      if(!listData.get(position).get("Shop_Address").equals(""))
		      {
		    	  location = "<b>"+AndroidApp.txt_location+"</b>: "+listData.get(position).get("Shop_Address")+"<br/>";
		      }
		     
		     
		      // Html.fromHtml turns the <b> labels into bold spans and each <br/> into a line
		      // break.
		      holder.txt_detail.setText(Html.fromHtml(serviceTime+telephone+nearBTS+location));
		      
		      // Both branches set the background and the enabled state, so a recycled row never
		      // keeps the previous branch's button look.
		      if(!listData.get(position).get("Shop_Lat").equals("") && !listData.get(position).get("Shop_Long").equals(""))
		      {
		    	  holder.btn_route.setBackgroundResource(R.drawable.red_button);
		    	  holder.btn_route.setEnabled(true);
		      }
		      else
		      {
		    	  holder.btn_route.setBackgroundColor(Color.parseColor("#cccccc"));
		    	  holder.btn_route.setEnabled(false);
		      }
		      

	      return convertView;
	  }

	  /**
	   * Child views of one row, kept in its tag so rebinding skips findViewById.
	   */
	  class ViewHolder {
	    TextView txt_title;
	    Button btn_route;
	    TextView txt_detail;
	    ImageView img_pic;
	    int id;
	  }
	}
