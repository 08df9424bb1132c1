/*
 * Same flow as the shop comment screen, but it posts through AddShopMemberComment and flags
 * Acitivity_Detail_Shop_Member for a refresh. It reuses the activity_add_comment layout with the
 * same view ids. Shop_ID comes from the intent extras and Mem_Id from DataBase. A non-empty
 * comment starts AddCommentAsyn behind a progress dialog. The JSON reply's Return decides between
 * closing with a toast ("True"), a toast only ("False"), or nothing.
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

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Add_Comment_ShopMember extends Activity  {  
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
		
	    
	    db = new DataBase(Activity_Add_Comment_ShopMember.this);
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
				
				// Only the empty string is refused; whitespace-only text is posted.
				if (!edt_comment.getText().toString().equals("")){
					dialog = ProgressDialog.show(Activity_Add_Comment_ShopMember.this, "", "Loading...", true);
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
							// Reads the EditText from the background thread at run time; any
							// exception leaves Result as "".
							SoapObject result = sp.AddShopMemberComment(Mem_Id, Shop_ID,edt_comment.getText().toString());

						DataResult = result.getProperty(0).toString();
						Log.i("DataResult", DataResult);
						JSONObject c = new JSONObject(DataResult);
						
						// If Message is missing, Result is already set, so the toast shows the
						// previous Msg, which is null on the first post.
						Result = c.getString("Return");
						
						Msg = c.getString("Message");
					} catch (Exception e) {
						
					}
					return Result;
				}
				@Override
				protected void onPostExecute(String Result) {	
					dialog.dismiss();
					// Set before the result check, so the member detail screen's flag is "YES"
					// even when the post fails.
					Acitivity_Detail_Shop_Member.upDateComment ="YES";
					
					Log.i("Return", Result);
					if (Result.equals(TRUE)){
						Util.displayToastFromResource(Activity_Add_Comment_ShopMember.this, Toast.LENGTH_LONG, Gravity.CENTER,null, Msg);
						finish();
					}
					else if (Result.equals(FALSE)){
						Util.displayToastFromResource(Activity_Add_Comment_ShopMember.this, Toast.LENGTH_LONG, Gravity.CENTER,null, Msg);
					}
					
				}
			}
		    
		    @Override
		    public void onDestroy() {
		    	// Releases the ad view before the superclass teardown.
		    	if (adView != null) {
		    	adView.removeAllViews();
		    	adView.destroy();
			    }
		    	super.onDestroy();

		   }
		 
		    

}
