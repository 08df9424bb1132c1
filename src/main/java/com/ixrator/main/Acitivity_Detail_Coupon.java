/*
 * Shows a coupon passed in through intent extras, with a usage notice chosen by
 * AndroidApp.AppLanguage. The image starts as the static Bm bitmap before ImageLoader is asked to
 * load the URL. Tapping use opens a full-screen confirmation popup, and confirming it shows a
 * progress dialog and runs DataLoadUseCouponTask. That task sends member, shop and coupon ids to
 * Coupon_SelectUse and shows the server's Message in an alert whose OK button closes the screen.
 * CheckTokenLoginTask checks the login token and either logs out or opens the same popup. The
 * click handlers and both tasks' onPostExecute share the dialog and popupWindow fields.
 */
package com.ixrator.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.ixrator.classes.DataBase;
import com.ixrator.classes.sawaddeeClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class Acitivity_Detail_Coupon extends BaseActivity {

	/**
	 * Static, so every instance shares it; whatever it holds at onCreate is shown before the URL
	 * image is requested.
	 */
	public static Bitmap Bm = null;
	ProgressDialog dialog;
	SoapObject result_data;
	PopupWindow popupWindow;
	String Shop_ID = "";
	String Coupon_ID = "";
	String Mem_Id = "";

	ImageLoader imageLoader;
	DataBase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_detail);

		// Read once here; this member id is later sent with the use-coupon request.
		Mem_Id = AndroidApp.userID;

		imageLoader = new ImageLoader(getApplicationContext());

		// The extras bundle must be present; getExtras on an intent without extras gives null, and
		// the getString calls below would then throw.
		Bundle bundle = getIntent().getExtras();

		Shop_ID = bundle.getString("Shop_ID");
		Coupon_ID = bundle.getString("Coupon_ID");

		String Coupon_Name = bundle.getString("Coupon_Name");
		String Coupon_Desc = bundle.getString("Coupon_Desc");
		String Coupon_UrlImage = bundle.getString("Coupon_UrlImage");

		Log.i("Shop_ID", Shop_ID);
		Log.i("Coupon_ID", Coupon_ID);
		Log.i("Mem_Id", Mem_Id);

		// Any language code other than "TH" or "EN" falls through to the third notice.
		if(AndroidApp.AppLanguage.equals("TH")){
			Coupon_Desc = (Coupon_Desc + "\n* กรุณาใช้ต่อหน้าพนักงานเท่านั้น");
		
		}else if (AndroidApp.AppLanguage.equals("EN")) {
			Coupon_Desc = (Coupon_Desc + "\n* Please Show this coupon to shop staff ONLY!!");
		}else {
			Coupon_Desc = (Coupon_Desc + "\n* 一度 \"使用する\" のボタンを押すと、クーポンは無くなります。");
		}
		

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		Button btn_use_coupon = (Button) findViewById(R.id.btn_use_coupon);
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);

		textView1.setText(Coupon_Desc + "\"");
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);

		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(Acitivity_Detail_Coupon.this,
						Activity_Home.class);
				// CLEAR_TOP reuses an existing Activity_Home in the task and finishes the
				// activities above it, including this one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Activity_Map reads its mode and type from static fields, so they must be set
				// before startActivity.
				Activity_Map.SearchModeShow = "Map";
				Activity_Map.selectedType = "Me";

				Intent i = new Intent(Acitivity_Detail_Coupon.this,
						Activity_Map.class);
				startActivity(i);

			}
		});

		// text
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(Coupon_Name);
		btn_use_coupon.setText(AndroidApp.txt_Use);

		// Image
		imageView1.setImageBitmap(Bm);

		// Back
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// click
		btn_use_coupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				popup();

			}
		});

		imageView1.setTag(Coupon_UrlImage);
		imageLoader.DisplayImage(Coupon_UrlImage, this, imageView1);
	}

	/**
	 * Each call creates a new PopupWindow and overwrites popupWindow, so only the most recent
	 * popup is dismissed later in DataLoadUseCouponTask.onPostExecute.
	 */
	private void popup() {

		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated with a null root, so the layout's own root size is not applied and the
		// PopupWindow's MATCH_PARENT size in both directions decides the size.
		View popupView = layoutInflater.inflate(R.layout.popup_use_card, null);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		LinearLayout popupLayout = (LinearLayout) popupView
				.findViewById(R.id.popup);

		TextView txt_warn1 = (TextView) popupView.findViewById(R.id.txt_warn1);
		TextView txt_warn2 = (TextView) popupView.findViewById(R.id.txt_warn2);
		Button btn_use = (Button) popupView.findViewById(R.id.btn_use);
		Button btn_not_use = (Button) popupView.findViewById(R.id.btn_not_use);

		btn_use.setText(AndroidApp.txt_use_coupon);
		btn_not_use.setText(AndroidApp.txt_not_use_coupon);
		txt_warn1.setText(AndroidApp.txt_warning1);
		txt_warn2.setText(AndroidApp.txt_warning2);

		popupLayout.setBackgroundResource(R.drawable.popup);

		btn_use.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The progress dialog is kept in dialog so that the task's onPostExecute can
				// dismiss it. The popup stays open underneath until then.
				dialog = ProgressDialog.show(Acitivity_Detail_Coupon.this, "",
						"Loading...", true);
				new DataLoadUseCouponTask().execute();

			}
		});

		btn_not_use.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

	}

	class CheckTokenLoginTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String DataResult = "";
			// Any exception leaves DataResult as "", and onPostExecute then skips the token check
			// without showing anything.
			try {

				DataResult = sp.CheckToken(AndroidApp.userID, AndroidApp.tokenLogin)
						.getProperty(0).toString();

			} catch (Exception e) {

			}
			return DataResult;
		}

		@Override
		protected void onPostExecute(String result) {

			Log.i("check token DataResult", result);
			// dialog must already hold a showing progress dialog when this task finishes;
			// otherwise this call throws and nothing below runs.
			dialog.dismiss();
			try {

				if (!result.equals("")) {

					JSONObject json = new JSONObject(result);
					String resultJson = json.getString("Return");

					// Only the literal "false" leads to logout, and any other value reopens the
					// popup. Malformed JSON or a missing "Return" is swallowed by the empty catch.
					if (resultJson.equals("false")) {

						new AlertDialog.Builder(Acitivity_Detail_Coupon.this).setTitle("Alert")
								.setMessage("This acoount be use another device. You will  auto logout.!")
								.setPositiveButton(AndroidApp.txt_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();

										sawaddeeClass.logout(Acitivity_Detail_Coupon.this);

									}

								})
								.show();

					} else {

						popup();

					}

				}

			} catch (Exception e) {

			}

		}
	}

	class DataLoadUseCouponTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Msg stays "" when the reply is not JSON or has no "Message", so the alert then
				// shows an empty message. "Error" is returned only after IOException or
				// XmlPullParserException.
				String Msg = "";
				result_data = sp.Coupon_SelectUse(Mem_Id, Shop_ID, Coupon_ID);
				String DataResult = result_data.getProperty(0).toString();

				Log.i("Coupon_SelectUse", DataResult);

				try {
					JSONObject json = new JSONObject(DataResult);
					Msg = json.getString("Message");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				return Msg;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return "Error";
		}

		@Override
		protected void onPostExecute(String res) {
			// Runs for every outcome, including "Error". It closes the popup and the progress
			// dialog, sets refreshCoupon, and leaves the activity to be finished by the alert's OK
			// button.
			popupWindow.dismiss();

			dialog.dismiss();

			refreshCoupon = true;

			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					Acitivity_Detail_Coupon.this);
			alertbox.setTitle(AndroidApp.txt_Message);
			alertbox.setMessage(res);
			alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					finish();
				}
			});
			alertbox.show();
		}
	}

}
