/*
 * Settings screen that builds a five-entry menu list each time the activity resumes and acts on
 * taps according to each entry's Id. onResume also sets the header labels and wires the buttons
 * for the home menu, the map and going back. Building the list in onResume means the labels are
 * re-read from AndroidApp's current texts each time the screen returns. The entries are languages,
 * rating the app, help, suggestions and logout. AdapterListView is a non-static inner class, so
 * its row clicks can call the outer activity's sendMail, logOut and startActivity.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.ValueHolder;
import com.ixrator.classes.sawaddeeClass;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Setting extends Activity {
	DataBase db;
	ValueHolder vh = ValueHolder.getSingletonObject();
	private AdapterListView adapterListViewData;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		db = new DataBase(this);
	}
	
	 /**
	  * All views, listeners and the adapter are set up here rather than in onCreate, so every
	  * return to this screen replaces them with freshly labelled ones.
	  */
	 protected void onResume() {
	        super.onResume();
	 
	 ListView listView=(ListView)findViewById(R.id.listView1);
	 Button btn_map = (Button)findViewById(R.id.btn_map);
	 Button btn_menu=(Button)findViewById(R.id.btn_menu);
	 TextView tab_title=(TextView)findViewById(R.id.tab_title);
	 tab_title.setText(AndroidApp.txt_setting);
	 
	
	 btn_menu.setText(AndroidApp.txt_Menu);
	 btn_map.setText(AndroidApp.txt_Map);
	   
	   btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Setting.this,Activity_Home.class);
		    	startActivity(intent);
				
			}
		});
	   
	   btn_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Activity_Map reads these static fields to choose its mode and selection, so they
				// must be set before it starts.
				Activity_Map.SearchModeShow="Map";
				Activity_Map.selectedType="Me";
				Intent intent = new Intent(Activity_Setting.this,Activity_Map.class);
				startActivity(intent);
				
			}
		});
	   
	   LinearLayout img_back_btn=(LinearLayout)findViewById(R.id.img_back_btn);
	   img_back_btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
					finish();
				}

			});
	   

	  // Ids line up with names by index. The adapter dispatches on Id rather than position, so
	  // moving an entry must keep its Id with it.
	  String COLUMN_Id[] = { "1", "2", "3", "4", "5" };
	  String COLUMN_MeMuName[] = { AndroidApp.txt_languages, AndroidApp.txt_rate_this_App,AndroidApp.txt_help,AndroidApp.txt_suggestion,AndroidApp.txtLogOut };

		ArrayList<HashMap<String, String>> mylistAll = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		
		map = new HashMap<String, String>();
		map.put("Id", COLUMN_Id[0]);
		map.put("Name", COLUMN_MeMuName[0]);
		mylistAll.add(map);
		
		map = new HashMap<String, String>();
		map.put("Id", COLUMN_Id[1]);
		map.put("Name", COLUMN_MeMuName[1]);
		mylistAll.add(map);
		
		map = new HashMap<String, String>();
		map.put("Id", COLUMN_Id[2]);
		map.put("Name", COLUMN_MeMuName[2]);
		mylistAll.add(map);
		
		
		map = new HashMap<String, String>();
		map.put("Id", COLUMN_Id[3]);
		map.put("Name", COLUMN_MeMuName[3]);
		mylistAll.add(map);
		
		map = new HashMap<String, String>();
		map.put("Id", COLUMN_Id[4]);
		map.put("Name", COLUMN_MeMuName[4]);
		mylistAll.add(map);
		
		
		

	adapterListViewData = new AdapterListView(this, mylistAll);
	adapterListViewData.notifyDataSetChanged();
	listView.setAdapter(adapterListViewData);
	    }

	    @Override
		public void onDestroy() {
	        super.onDestroy();
	        
	    }
	    
//==================================================
public class AdapterListView extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    
    private LayoutInflater mInflater;

    public AdapterListView(Activity a,  ArrayList<HashMap<String, String>> Mylist) {
        activity = a;
        mInflater = LayoutInflater.from(activity);
        // The caller's list is kept by reference, replacing the empty list from the field
        // initializer.
        listData = Mylist;
        
    }

    
    
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; list_item is inflated only when convertView
        // is null.
        View vi = convertView;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_item, null);
       
        TextView txt_name=(TextView)vi.findViewById(R.id.textView1);
        txt_name.setText(listData.get(position).get("Name"));
        
        
        // The listener is attached on every bind, so a recycled row acts for its new position
        // rather than its old one.
        vi.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
				// Ids 3 and 4 both open the same email chooser, and Id 5 asks for confirmation
				// before logging out.
				if (listData.get(position).get("Id").equals("1")) { 	
					
					
					
        			Intent intent = new Intent(activity, Activity_Setting_Languages.class);
        			activity.startActivity(intent);
	    		
				}
				else if (listData.get(position).get("Id").equals("2")) { 	
	    		  
					// The market: scheme targets an installed store app; ActivityNotFoundException
					// is thrown when no app can handle it.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
		             intent.setData(Uri.parse("market://details?id=com.ixrator.main"));
		             try {
		            	 startActivity(intent);
		             } catch (ActivityNotFoundException e) {
		            	 // no store app: the same page on the store's web site
		            	 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixrator.main"));
		            	 startActivity(intent);
		             }
	    			
	    		}
				else if (listData.get(position).get("Id").equals("3")) { 	
	    		  	sendMail();
					
	    		}
				else if (listData.get(position).get("Id").equals("4")) { 	
	    		  
		    		  	sendMail();
	    			
	    		}
				else if (listData.get(position).get("Id").equals("5")) { 	
	    		  
					// The dialog uses the view_text layout to show the logout message, and only
					// its positive button calls logOut.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					LayoutInflater inflater = activity.getLayoutInflater();
					//this is what I did to added the layout to the alert dialog
					View layout = inflater.inflate(R.layout.view_text,null);
					TextView messageText = (TextView) layout.findViewById(R.id.txt1);
					messageText.setText(AndroidApp.msgAlertLogout);
					builder.setTitle("");
					builder.setCancelable(true);
					builder.setView(layout);
					
			      builder .setPositiveButton(AndroidApp.txtLogOut, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
		        	   	logOut();
		               
		              
		               
			           }
			       })
			       .setNegativeButton(AndroidApp.txt_cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			             dialog.dismiss();
			           }
			       });     
			        AlertDialog myDialog = builder.create();
			        myDialog.show();
	    		}
    			}

			
		});
        
        
        
		return vi;
		
	
       
    }
}

/**
 * ACTION_SEND with the message/rfc822 type makes the chooser offer email apps; a fixed recipient
 * is filled in, with no subject or body.
 */
private void sendMail(){
	Intent email = new Intent(Intent.ACTION_SEND);
	email.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@mail.example"});
	email.setType("message/rfc822");
	startActivity(Intent.createChooser(email, "Choose an Email client :"));
	
}

/**
 * Logout itself is delegated to sawaddeeClass.logout, which is given this activity.
 */
private void logOut(){
	sawaddeeClass.logout(Activity_Setting.this);
	
}
	
}
