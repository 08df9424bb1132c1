/*
 * Startup screen that prepares local storage, restores the language and stored member, registers
 * for GCM push and preloads home data before routing. onCreate creates the tables and reads the
 * language and user ID into AndroidApp. It then calls doGcmRegistration, which syncs the push
 * token, and starts SupportIndexShopsDataTask. Routing happens in that task's callbacks: on
 * success the loaded list goes into Activity_Home.listData, and both success and failure call
 * gotoHomeMenu. gotoHomeMenu opens home for a stored member and language selection otherwise.
 * onCreate and doGcmRegistration share the Mem_Id and db fields.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.ValueHolder;
import com.ixrator.db.DataBaseShop;
import com.ixrator.home.SupportIndexShopsDataTask;
import com.ixrator.home.updateTokenTask;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Splash extends  Activity implements updateTokenTask.ReceiveDataListener,SupportIndexShopsDataTask.ReceiveDataListener{
	Thread logoTimer;
	DataBase db;
	private SoapObject result_data;
	private SoapObject result_data_qr;
	String Mem_Id = "";
	/**
	 * Static, so other code can read the last registration ID; it holds "nodata" until
	 * doGcmRegistration assigns it.
	 */
	public static String regIdData = "nodata";
	Soap_Webservice sp = new Soap_Webservice();
	
	ValueHolder vh;
	
	protected int _splashTime = 2000; 
	
	Activity baseActivity;
	
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        
        baseActivity = this;
        
        
        vh = ValueHolder.getSingletonObject();
        try {
        	
        	DataBaseShop db_shop =  new DataBaseShop(this);
			db_shop.open();
			db_shop.createTable();
			db_shop.close();
			
			db = new DataBase(this);
            db.open();
            // Runs on every launch: the category table is dropped before the create calls run.
            db.droptable_Cat();
            db.createTempUser();
            db.createTempQR();
            db.createDB();
            
            Log.i("Languages", db.ShowLanguages());
            AndroidApp.setAppLanguage(db.ShowLanguages());
            vh.LoadAds=true;
            AndroidApp.userID = db.ShowUserID();
           
            AndroidApp.userEmail = db.getProfileEmail(AndroidApp.userID);
        	Mem_Id = AndroidApp.userID;
  	    	Log.i("Mem_Id", Mem_Id);
  	    	
  	    	AndroidApp.exitApp = false;
  	    	
		} catch (Exception e2) {
			// On any failure the language falls back to "TH"; db is null only if the DataBase
			// constructor threw. If the failure comes before Mem_Id is set, it stays "" and
			// routing goes to language selection.
			if(db!=null) db.UpdateLng("TH");
			AndroidApp.setAppLanguage("TH");
			e2.printStackTrace();
		}
        logoTimer = new Thread(){ 
        public void run(){ 
         try{ 
            sleep(_splashTime); 
         } catch(InterruptedException e){ 
          e.printStackTrace(); 
         } finally{ 
          finish(); 
         } 
        } 
       };         
      
        doGcmRegistration();
        
        // Cleared before the task starts and set again only on success, so after a failed load
        // home sees null.
        Activity_Home.listData = null;
		SupportIndexShopsDataTask mAsync = new SupportIndexShopsDataTask(this,baseActivity);
		mAsync.execute();
    }
    
    
   

	private void doGcmRegistration() {
        	
    		final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    		
    		checkNotNull(SENDER_ID, "SENDER_ID");
    		
    		GCMRegistrar.checkDevice(this);
    	
    		GCMRegistrar.checkManifest(this);
    		
    		String regId = GCMRegistrar.getRegistrationId(this);
    	
    		regIdData = regId;
    	
    		

    		// An empty ID means the device is not registered yet; register is requested, but
    		// regIdData stays empty, so the token update below is skipped on this launch.
    		if (regId.equals("")) {
    			// Automatically registers application on startup.
    			GCMRegistrar.register(this, SENDER_ID);
    			regIdData = regId;
    			} else {
    				// Device is already registered on GCM, check server.
    				if (GCMRegistrar.isRegisteredOnServer(this) && db!=null) {
    					
    					regIdData = regId;
    					db.droptableToken();
    					db.createTokenTable();
    					db.InsertTokenID(regIdData);
    				}
    			}
    		
    		// The update needs both IDs; for example, a first launch with no stored member has
    		// Mem_Id "" and skips it.
    		if(!regIdData.equals("") && !Mem_Id.equals(""))
    			new updateTokenTask(this, baseActivity).execute(Mem_Id,regIdData);
    		
    		Log.i("Regis ID", "Registration ID =  " + regIdData);
    }
    
    @Override
    protected void onDestroy() {
     
    	try {
			// Any exception from the GCM cleanup is ignored, so db is still closed and
			// super.onDestroy still runs.
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			
		}
    	if(db!=null) db.close();
    	super.onDestroy();
        }
      
    /**
     * Throws NullPointerException with the error_config message formatted with the given name.
     */
    private void checkNotNull(Object reference, String name) {
            if (reference == null) {
                throw new NullPointerException(
                        getString(R.string.error_config, name));
            }
    }

    
	/**
	 * Deletes the share image in the public "Sawaddee" directory on every call, including each
	 * recursive call, then removes children depth-first and finally the given path itself.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		File f = new File(Environment.getExternalStoragePublicDirectory("Sawaddee"),"share_image.png");
		f.delete();
	
	   
        if (fileOrDirectory.exists()) {
            File[] fList = fileOrDirectory.listFiles();
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory())
                    DeleteRecursive(fList[i]);
                else
                    fList[i].delete();
            }
        }
        fileOrDirectory.delete();
    }
    
    private void gotoHomeMenu()
    {
    	
    	// A non-empty stored member ID goes to home with that ID as the "Mem_Id" extra; an empty
    	// one goes to language selection.
    	if(!Mem_Id.equals(""))
    	{
    		AndroidApp.userID = Mem_Id;
    		Intent i = new Intent(Splash.this, Activity_Home.class);
    		
    		i.putExtra("Mem_Id", Mem_Id);             
    		Splash.this.startActivity(i);
        }else
        {
        	Splash.this.startActivity(new Intent(Splash.this,Activity_ChooseLanguages.class));
        }
    	
    	
		// Finishing the splash keeps Back from returning to it from the next screen.
		Splash.this.finish();
		
    }
    
    
    
    @Override
	public void onResultFormTask(Object result) {
    	
    }


	@Override
	public void onException(Exception exception) {
		
	}
	
	
	@Override
	public void onResultFormSupportIndexTask(Object result) {
		
		// The task result is cast to a raw ArrayList without checks.
		Activity_Home.listData = (ArrayList)result;
		gotoHomeMenu();
	}


	@Override
	public void onExceptionFormSupportIndex(Exception exception) {
		// A failed preload still routes onward, leaving Activity_Home.listData null.
		gotoHomeMenu();
	}

}
