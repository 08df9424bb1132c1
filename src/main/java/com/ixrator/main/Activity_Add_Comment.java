/*
 * Posts a comment on the shop whose Shop_ID comes in the intent extras, as the member that
 * DataBase reports. A non-empty comment shows a progress dialog and starts AddCommentAsyn, which
 * calls AddShopComment and reads Return and Message from the JSON reply. onPostExecute toasts the
 * message and closes on "True", toasts it on "False", and shows nothing for any other reply. An ad
 * banner is loaded in onCreate and torn down in onDestroy.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;
import com.ixrator.ui.shop.ShopDetail_Activity;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Add_Comment extends Activity  {  
	EditText edt_comment;
	private Soap_Webservice sp = new Soap_Webservice();
	ProgressDialog dialog;	
	private String DataResult;
    ValueHolder vh ;
    String TRUE = "True";
    String FALSE = "False";
    String Shop_ID;  
    DataBase db; 
    String Mem_Id;
    String  Msg ;
    private AdView adView;
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_add_comment);
	    Bundle bundle =getIntent().getExtras();
	    
	    Shop_ID = bundle.getString("Shop_ID");
		
	    adView = (AdView)this.findViewById(R.id.adView);
	    
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);
	    
	    db = new DataBase(Activity_Add_Comment.this);
		db.open();
		Mem_Id = db.ShowUserID();		
		db.close();
		Log.i("Mem_Id",Mem_Id);
		
		
	    
	    edt_comment = (EditText) findViewById(R.id.edt_comment);	
		Button btn_add_Commemt  = (Button) findViewById(R.id.btn_add_Commemt); 
	
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				finish();
			}
		});
	    
		btn_add_Commemt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				
				// Only the empty string is refused; a comment of spaces is still sent.
				if (!edt_comment.getText().toString().equals("")){
					dialog = ProgressDialog.show(Activity_Add_Comment.this, "", "Loading...", true);
					new AddCommentAsyn().execute();
				}
			}
		});

	}
    
    class AddCommentAsyn extends AsyncTask<String, String, String> {
		
		@Override  
		protected String doInBackground(String... Param) {  
			String Result ="";
			try {
					// The comment text is read from the EditText on the background thread, when
					// the task runs.
					SoapObject result = sp.AddShopComment(Mem_Id, Shop_ID,edt_comment.getText().toString());

				DataResult = result.getProperty(0).toString();
				Log.i("DataResult", DataResult);
				JSONObject c = new JSONObject(DataResult);
				
				Result = c.getString("Return");
				
				  Msg = c.getString("Message");
			} catch (Exception e) {
				
			}
			return Result;
		}
		@Override
		protected void onPostExecute(String Result) {	
			dialog.dismiss();
			// Set on every outcome, including failures, so the shop detail screen's flag becomes
			// "YES" whenever a post is attempted.
			ShopDetail_Activity.upDateComment ="YES";
			Log.i("Return", Result);
			if (Result.equals(TRUE)){
				Util.displayToastFromResource(Activity_Add_Comment.this, Toast.LENGTH_LONG, Gravity.CENTER,null, Msg);
				finish();
			}
			else if (Result.equals(FALSE)){
				Util.displayToastFromResource(Activity_Add_Comment.this, Toast.LENGTH_LONG, Gravity.CENTER,null, Msg);
			}
			
		}
	}
    
    @Override
    public void onDestroy() {
    	// Releases the ad view before super.onDestroy.
    	if (adView != null) {
    	adView.removeAllViews();
    	adView.destroy();
	    }
    	super.onDestroy();

   }
 
  
    

}
