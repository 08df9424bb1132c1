/*
 * Shows a read-only summary of a booking passed in through Intent extras and, on confirm, submits
 * it in two chained background calls. UpdateProfileAsyn sends the user's name, email and phone,
 * and its onPostExecute starts AddBookingAsyn, which sends the booking itself. A ProgressDialog
 * opened on the confirm click stays up across both tasks and is dismissed only in
 * AddBookingAsyn.onPostExecute. Success is read as the "Return" field of the JSON reply equal to
 * "true"; it opens a full-screen popup whose button moves on to Activity_BookingList, and any
 * other outcome shows a toast. The param fields are filled in onCreate and read by both tasks.
 */
package com.ixrator.booking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Util;
import com.ixrator.main.BaseActivity;
import com.ixrator.main.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_BookingPreview extends BaseActivity {
	// SOAP Data Set
	SoapObject result_data;
	
	// Parameters
	String
		paramShopName = "",
		paramShopID = "",
		paramShopBranchID = "",
		paramShopBranchName = "",
		paramDate = "",
		paramTime = "",
		paramPerson = "",
		paramName = "",
		paramPhone = "",
		paramEmail = "",
		paramPhoneCode = "",
		paramInquiry = "";
	/**
	 * Created in the confirm click and dismissed by AddBookingAsyn, so one dialog spans both
	 * background tasks.
	 */
	ProgressDialog dialog;
	/**
	 * Held as a field so the OK button's listener can dismiss the popup it sits in.
	 */
	PopupWindow popupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_preview);

		// Bundle.getString returns null for an absent key, which replaces the "" defaults above,
		// so paramShopBranchID must be present because AddBookingAsyn calls equals on it.
		Bundle bundle = getIntent().getExtras();
		paramShopName = bundle.getString("paramShopName");
		paramShopID = bundle.getString("paramShopID");
		paramShopBranchName = bundle.getString("paramShopBranchName");
		paramShopBranchID = bundle.getString("paramShopBranchID");
		paramDate = bundle.getString("paramDate");
		paramTime = bundle.getString("paramTime");
		paramPerson = bundle.getString("paramPerson");
		paramName = bundle.getString("paramName");
		paramPhone = bundle.getString("paramPhone");
		paramEmail = bundle.getString("paramEmail");
		paramPhoneCode = bundle.getString("paramPhoneCode");
		paramInquiry = bundle.getString("paramInquiry");
		
		TextView txt_title_name = (TextView)findViewById(R.id.txt_title_name);
		TextView txt_title_telephone = (TextView)findViewById(R.id.txt_title_telephone);
		TextView txt_title_email = (TextView)findViewById(R.id.txt_title_email);
		TextView txt_shopname = (TextView)findViewById(R.id.txt_shopname);
		TextView txt_name = (TextView)findViewById(R.id.txt_name);
		TextView txt_telephone = (TextView)findViewById(R.id.txt_telephone);
		TextView txt_email = (TextView)findViewById(R.id.txt_email);
		TextView txt_date = (TextView)findViewById(R.id.txt_date);
		TextView txt_time = (TextView)findViewById(R.id.txt_time);
		TextView txt_person = (TextView)findViewById(R.id.txt_person);
		TextView txt_Inquiry = (TextView)findViewById(R.id.txt_Inquiry);
		
		txt_title_name.setText(AndroidApp.txt_profile_name);
		txt_title_telephone.setText(AndroidApp.txt_telephone);
		txt_title_email.setText(AndroidApp.txt_profile_email);
		// Shop and branch are joined for display, e.g. "Cafe" and "North" give "Cafe (North)".
		txt_shopname.setText(paramShopName + " (" + paramShopBranchName + ")");
		txt_name.setText(paramName);
		txt_telephone.setText(paramPhone);
		txt_email.setText(paramEmail);
		txt_date.setText(paramDate);
		txt_time.setText(paramTime);
		txt_person.setText(paramPerson);
		txt_Inquiry.setText(paramInquiry);
		
		// CONFIRM BUTTON
		Button btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setText(AndroidApp.txt_AddBooking);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The dialog is modal and indeterminate; it is not dismissed here but after the
				// second task finishes.
				dialog = ProgressDialog.show(Activity_BookingPreview.this, "", "Please wait...", true);
				// Only the profile update starts here; the booking request is started from its
				// onPostExecute, so the two calls always run in that order.
				new UpdateProfileAsyn().execute();
			}
        });
		
		// BACK BUTTON
		LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Closes the preview without sending anything.
				finish();
			}
        });
	}
	
	/**
	 * Called only after a successful booking; inflates popup_confirmbooking at full width and
	 * height and fills it with the success texts.
	 */
	void showPopup(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_confirmbooking, null);	
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
        TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
        TextView txt_warn2 = (TextView) popupView.findViewById(R.id.txt_warn2);
        Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);

        btn_ok.setText(AndroidApp.txt_Done);
        txt_warn1.setText(AndroidApp.txt_bookingSuccess);
        txt_warn2.setText(AndroidApp.txt_bookingSuccess_detail);
        
        popupLayout.setBackgroundResource(R.drawable.popup);
        
        btn_ok.setOnClickListener(new View.OnClickListener()  {
       		public void onClick(View v){
       			popupWindow.dismiss();
           		
       			// Set before startActivity so the flag is already true when Activity_BookingList
       			// starts; this activity is not finished and stays behind it.
       			Activity_BookingList.isFinalStep = true;
                Intent intent = new Intent(Activity_BookingPreview.this, Activity_BookingList.class);
                startActivity(intent);
                
       		}
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);	
	}


	/**
	 * Sends the booking and returns the "Return" string of the JSON reply, or "" when the SOAP
	 * call or JSON parsing throws one of the caught exceptions.
	 */
	class AddBookingAsyn extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {	
        	String Result = "";
        	
        	Log.i("userID", AndroidApp.userID);
			Log.i("paramShopID", paramShopID);
			Log.i("paramShopBranchID", paramShopBranchID);
			Log.i("paramDate", Util.toServerDate(paramDate));
			Log.i("paramTime", paramTime);
			Log.i("paramPerson", paramPerson);
			Log.i("paramName", paramName);
			Log.i("paramEmail", paramEmail);
			Log.i("paramPhone", paramPhone);
			// A non-empty branch ID replaces the shop ID, so the booking is filed against the
			// branch; with branch "" the shop ID is sent unchanged. The field itself is
			// overwritten, so a later run starts with the branch ID already in place.
			if (!paramShopBranchID.equals(""))
				paramShopID = paramShopBranchID;
			try {			
				// The date is sent through Util.toServerDate, while the preview shows paramDate as
				// received.
				result_data = sp.Booking_Add_Transaction(AndroidApp.userID, 
						paramShopID, 
						Util.toServerDate(paramDate), 
						paramTime, 
						paramPerson, 
						paramInquiry, 
						paramName, 
						paramEmail, 
						paramPhone);
				
				// The first property of the reply must hold a JSON object string with a "Return"
				// key; a missing key throws JSONException and leaves Result as "".
				String DataResult = result_data.getProperty(0).toString();
				Log.i("result_data add:", DataResult);
						
				JSONObject jObj = new JSONObject(DataResult);
	  			Result = jObj.getString("Return");
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	return Result;
        }

		@Override
        protected void onPostExecute(String res) {
        	try{
        		dialog.dismiss();

        		// Only the exact string "true" counts as success; "" from a caught exception, or
        		// any other value, leads to the toast.
        		if (res.equals("true")) {
        			showPopup();
        		} else {
        			Util.displayToastFromResource(Activity_BookingPreview.this, Toast.LENGTH_LONG, Gravity.CENTER, null, "Cannot Booking. Please Try Again");
        		}
        		
            } catch (Exception e) {
           	 e.printStackTrace();
			}
        }
	}
	
	
	/**
	 * Saves the entered name, email and phone to the user's profile before the booking is sent.
	 */
	class UpdateProfileAsyn extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {	
        	String Result = "";
        	try {
        		// The phone sent is built from the number and the code by Util.newPhoneNumber, and
        		// the code is also passed on its own.
        		String phone = Util.newPhoneNumber(paramPhone, paramPhoneCode);
				result_data = sp.UpdateProfile(AndroidApp.userID, paramName, paramEmail, phone, paramPhoneCode);
				
				String DataResult = result_data.getProperty(0).toString();
				Log.i("result_data profile:", DataResult);
						
				JSONObject jObj = new JSONObject(DataResult);
				Result = jObj.getString("Return");
			} catch (IOException e) {
				Log.e("Exception profile1:", "" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.e("Exception profile2:", e.getMessage());
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("Exception profile3:", e.getMessage());
				e.printStackTrace();
			}
        	
        	return Result;
        }

		@Override
        protected void onPostExecute(String res) {
        	try{
        		// The booking is started whatever res holds, so an empty or failed profile result
        		// does not stop it.
        		new AddBookingAsyn().execute();
            } catch (Exception e) {
           	 e.printStackTrace();
			}
        }
	}
}
