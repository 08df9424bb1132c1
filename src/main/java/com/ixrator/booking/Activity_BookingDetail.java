/*
 * Shows one booking's details, received as Intent extras from the booking list, and lets the
 * member open the shop page or cancel the booking. onCreate copies every extra into fields, fills
 * the labels from AndroidApp text constants and the values from those fields, and wires three
 * buttons. The cancel button opens a full-screen confirmation popup. Its Yes button shows a
 * progress dialog and starts CancelBookingAsyn, which calls the booking service off the UI thread.
 * On success the task sets Activity_BookingList.isReload and finishes, so the list fetches fresh
 * data when it resumes.
 */
package com.ixrator.booking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrator.classes.AndroidApp;
import com.ixrator.main.BaseActivity;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;

import org.ksoap2.serialization.SoapObject;

public class Activity_BookingDetail extends BaseActivity {
    String strBookingID = "";
    String strShopID = "";
    String strShopName = "";
    String strShopPhone = "";
    String strBookingDate = "";
    String strBookingTime = "";
    String strBookingPerson = "";
    String BookingStatus = "";
	String strBookingInquiry = "";
	String strBookingMsgToMember = "";
    /**
     * The default "1" is replaced in onCreate by the paramBookingStatusCode extra. onCreate calls
     * equals on this value, so the caller must always supply that extra; the list screen's row
     * click does.
     */
    String BookingStatusCode = "1";
    /**
     * Drawable resource id for the status icon, read with getInt, which yields 0 when the extra is
     * absent.
     */
    int BookingStatusImg = 0;
	/**
	 * Created by the popup's Yes button and dismissed in CancelBookingAsyn.onPostExecute, whatever
	 * the outcome.
	 */
	ProgressDialog dialog;
	SoapObject result_data;
	String strName = "";
	String strPhone = "";
	String strEmail = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_booking_detail);
        
        // These keys must match the ones the list's row click puts on the Intent. The booking id
        // is the one key without the param prefix.
        Bundle bundle = getIntent().getExtras();
        strShopID = bundle.getString("paramShopID");
        strShopName = bundle.getString("paramShopName");
        strShopPhone = bundle.getString("paramShopPhone");
        strBookingID = bundle.getString("BookingID");
        strBookingDate = bundle.getString("paramBookingDate");
        strBookingTime = bundle.getString("paramBookingTime");
        strBookingPerson = bundle.getString("paramBookingPerson");
        strBookingInquiry = bundle.getString("paramBookingInquiry");
        strBookingMsgToMember = bundle.getString("paramBookingMsgToMember");
        BookingStatus = bundle.getString("paramBookingStatus");
        BookingStatusCode = bundle.getString("paramBookingStatusCode");
        BookingStatusImg = bundle.getInt("paramBookingStatusImg");
        strName = bundle.getString("paramName");
        strPhone = bundle.getString("paramPhone");
        strEmail = bundle.getString("paramEmail");
        
        TextView txt_title_name =   (TextView) findViewById(R.id.txt_title_name);
        TextView txt_title_telephone =   (TextView) findViewById(R.id.txt_title_telephone);
        TextView txt_title_email =    (TextView) findViewById(R.id.txt_title_email);
        
        TextView txt_Title_condition =    (TextView) findViewById(R.id.txt_Title_condition);
        TextView txt_Title_shopphone =    (TextView) findViewById(R.id.txt_Title_shopphone);
        TextView txt_Title_inquiry =    (TextView) findViewById(R.id.txt_Title_inquiry);
        TextView txt_Title_msgToMember =    (TextView) findViewById(R.id.txt_Title_msgToMember);
        
        TextView txt_shopname =   (TextView) findViewById(R.id.txt_shopname);        
        TextView txt_name =   (TextView) findViewById(R.id.txt_name);
        TextView txt_telephone =   (TextView) findViewById(R.id.txt_telephone);
        TextView txt_email =   (TextView) findViewById(R.id.txt_email);
        TextView txt_date =   (TextView) findViewById(R.id.txt_date);
        TextView txt_time =   (TextView) findViewById(R.id.txt_time);
        TextView txt_person =   (TextView) findViewById(R.id.txt_person);
        TextView txt_condition =   (TextView) findViewById(R.id.txt_condition);
        TextView txt_status =   (TextView) findViewById(R.id.txt_status);
        TextView txt_Title_status =   (TextView) findViewById(R.id.txt_Title_status);
        TextView txt_shopphone =   (TextView) findViewById(R.id.txt_shopphone);
		TextView txt_inquiry =   (TextView) findViewById(R.id.txt_inquiry);
		TextView txt_msgToMember =   (TextView) findViewById(R.id.txt_msgToMember);
        
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        
        ImageView img_status =   (ImageView) findViewById(R.id.img_status);
        
        // Label texts come from static AndroidApp fields rather than string resources; the values
        // further down come from the extras.
        btn_cancel.setText(AndroidApp.txt_cancel);
        
        txt_title_name.setText(AndroidApp.txt_profile_name);
        txt_title_telephone.setText(AndroidApp.txt_telephone);
        txt_title_email.setText(AndroidApp.txt_profile_email);
        txt_Title_status.setText(AndroidApp.txt_Status);
        txt_Title_condition.setText(AndroidApp.txt_Condition);
        txt_Title_shopphone.setText(AndroidApp.txt_PhoneShop);
        txt_condition.setText(AndroidApp.txt_ConditionBooking);
        txt_Title_inquiry.setText(AndroidApp.txt_Message_to_Shop);
        txt_Title_msgToMember.setText(AndroidApp.txt_Message_from_Shop);
        
        txt_shopname.setText(strShopName);
        txt_name.setText(strName);
        txt_telephone.setText(strPhone);
        txt_email.setText(strEmail);
        txt_date.setText(strBookingDate);
        txt_time.setText(strBookingTime);
        txt_person.setText(strBookingPerson);
        txt_status.setText(BookingStatus);
        txt_shopphone.setText(strShopPhone);
        txt_inquiry.setText(strBookingInquiry);
		txt_msgToMember.setText(strBookingMsgToMember);
        // The icon id is the one computed by the list for this booking, so the detail shows the
        // same status image as its row.
        img_status.setImageResource(BookingStatusImg);

        Button btn_shopdetail =   (Button) findViewById(R.id.btn_shopdetail);
        btn_shopdetail.setText(AndroidApp.txt_ShopDetail);

        LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
        img_back_btn.setOnClickListener(new OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				// Closing here leaves Activity_BookingList.isReload untouched, so the list keeps
				// its current rows and adapter.
				finish();
			}
		});  
        
        btn_cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	showPopupCancelBooking();
            } 
        });
        
        btn_shopdetail.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent;
            	intent = new Intent(Activity_BookingDetail.this, ShopDetail_Activity.class);
            	// The shop screen receives only the id, under the key Shop_ID; the name and phone
            	// extras are used on this screen only.
            	intent.putExtra("Shop_ID",strShopID );  
            	startActivity(intent);
            } 
        });
        
        // Status codes "3" and "4" remove the cancel button; GONE also frees its space in the
        // layout. For example, a booking with code "1" keeps the button, while one with code "4"
        // shows no way to cancel.
        if(BookingStatusCode.equals("3") || BookingStatusCode.equals("4")){
        	btn_cancel.setVisibility(View.GONE);
        }
    }
    
    /** 
     * Show popup window <br/> 
     */

    void showPopupCancelBooking() {
    	// A new view and PopupWindow are inflated on every tap, so no popup state carries over
    	// between openings.
    	LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_cancelbooking, null); 
        // MATCH_PARENT in both dimensions makes the popup cover the whole window, with its content
        // laid out by popup_cancelbooking.
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
        TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
        Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        
        btn_ok.setText(AndroidApp.txt_Yes);
        btn_cancel.setText(AndroidApp.txt_No);
        
        txt_warn1.setText(AndroidApp.txt_title_CancelBooking);

        popupLayout.setBackgroundResource(R.drawable.popup);  
        
        btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is closed first. The progress dialog then stays up until the task's
				// onPostExecute dismisses it.
				popupWindow.dismiss();
                dialog = ProgressDialog.show(Activity_BookingDetail.this, "","Please wait...", true);
                new CancelBookingAsyn().execute();
			}
		});
        
        btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();				
			}
		});
 
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }
    
    
    /**
     * Sends the cancel request for strBookingID on a worker thread and reports whether the service
     * accepted it.
     */
    class CancelBookingAsyn extends AsyncTask<String, String, Boolean> {
    	@Override
		protected Boolean doInBackground(final String... arg) {
			try {
				// A false reply and any exception both fall through to return false, so
				// onPostExecute sees only true or false.
				Boolean result = sp.Booking_Cancle(strBookingID);
				if (result) {
				return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
    	
    	@Override
		protected void onPostExecute(Boolean res) {
    		try {
    			
    			
    				// On failure the screen stays open with no message, and the member can tap
    				// cancel again.
    				dialog.dismiss();
    				if (res) {
    					// The static flag must be set before finish, because the list's onResume
    					// checks it to start a fresh load that shows the booking's new status.
    					Activity_BookingList.isReload = true;
    					finish();
    				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}    	
    }
}
