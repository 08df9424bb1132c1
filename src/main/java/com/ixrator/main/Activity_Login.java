/*
 * Signs a member in by email and password through a SOAP login call, or through Facebook, and then
 * opens the next screen. The email path runs LoginAsyn off the main thread. It parses the JSON
 * reply into the shared fields Mem_Id and Msg, stores the member in the local database on success
 * and starts GCM registration. The Facebook path passes activity results to the callback manager,
 * and updateUI then asks the Graph API for the current profile's details, hands them to
 * LoginFacebook and logs out of Facebook. The database is opened in onCreate and closed in
 * onDestroy.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.util.Arrays;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * LoginAsyn reads the text fields and token in the background and writes DataResult, Mem_Id and
 * Msg, which its onPostExecute then reads on the UI thread.
 */
public class Activity_Login extends Activity {

	ValueHolder vh;
	ProgressDialog dialog;
	DataBase db;
	private String DataResult;
	EditText edt_email, edt_password;
	private Soap_Webservice sp = new Soap_Webservice();
	String Mem_Id, Msg;
	String TRUE = "true", FALSE = "false";
	/**
	 * Refreshed from Util.getTokenLogin on each login tap, then sent with the SOAP login call and
	 * saved with the user row.
	 */
	String token = "";
	/**
	 * Static, so the "R" set before opening registration outlives this instance.
	 */
	static String RegisMode = "";

	/**
	 * Receives Facebook results only through onActivityResult; without that forwarding the
	 * FacebookCallback below never fires.
	 */
	public CallbackManager mcallbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before the callback manager is created and before setContentView inflates the
		// LoginButton widgets.
		FacebookSdk.sdkInitialize(getApplicationContext());
		mcallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mcallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Kept so that updateUI builds its Graph request with this login's token
						// rather than the current one.
						Activity_Login.this.loginResult = loginResult;
						updateUI();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {
						showAlert();
					}

					private void showAlert() {
						new AlertDialog.Builder(Activity_Login.this)
								.setTitle(R.string.cancelled)
								.setMessage(R.string.permission_not_granted)
								.setPositiveButton(R.string.ok, null).show();
					}
				});
		setContentView(R.layout.activity_login2);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		vh = ValueHolder.getSingletonObject();
		db = new DataBase(this);
		db.open();
		edt_email=(EditText)findViewById(R.id.edt_email);
		edt_password=(EditText)findViewById(R.id.edt_password);
		final ImageView imgLog = (ImageView) findViewById(R.id.imageView1);
		final ImageView imgReg = (ImageView) findViewById(R.id.imageView2);
		final TextView login_login = (TextView) findViewById(R.id.txtLogin);
		final TextView login_signup = (TextView) findViewById(R.id.txtSignUp);
		LoginButton loginButton = (LoginButton) findViewById(R.id.btn_loginwithfacebook);
		// Email and user_birthday are requested because updateUI reads those fields from the Graph
		// response.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email",
				"user_birthday"));
		LoginButton loginButton2 = (LoginButton) findViewById(R.id.btn_loginwithfacebook2);
		loginButton2.setReadPermissions(Arrays.asList("public_profile", "email",
				"user_birthday"));
		Button btn_signupbyemail = (Button) findViewById(R.id.btn_signup);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_signupbyemail.setText(AndroidApp.txt_SignUpByEmail);
		btn_login.setText(AndroidApp.txt_Login);
		login_login.setText(AndroidApp.txt_Login);
		login_signup.setText(AndroidApp.txt_SignUp);
		// The screen opens with the login tab's image showing, and the two tab listeners below
		// swap layouts and images in opposite directions.
		imgReg.setVisibility(View.GONE);
		TextView txt_forgetpassword=(TextView)findViewById(R.id.txt_forgetpassword);
		txt_forgetpassword.setText(AndroidApp.txt_ForgetPass);
		final LinearLayout layout_login = (LinearLayout) findViewById(R.id.layout_login);
		final LinearLayout layout_signup = (LinearLayout) findViewById(R.id.layout_signup);
		login_login.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				layout_login.setVisibility(View.VISIBLE);
				layout_signup.setVisibility(View.GONE);
				imgLog.setVisibility(View.GONE);
				imgReg.setVisibility(View.VISIBLE);
		
			}
		});

		login_signup.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				layout_login.setVisibility(View.GONE);
				layout_signup.setVisibility(View.VISIBLE);
				imgLog.setVisibility(View.VISIBLE);
				imgReg.setVisibility(View.GONE);

			}
		});
		txt_forgetpassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Login.this, Activity_Forget_password.class);
				startActivity(intent);	
			}
		});
		btn_signupbyemail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisMode = "R";
				Intent intent = new Intent(Activity_Login.this, Activity_Register.class);
				startActivity(intent);
			}
		});

		btn_login.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Loads the stored push registration ID before the task starts, because
				// doInBackground sends it with the credentials.
				Splash.regIdData = db.ShowTokenID();
				token = Util.getTokenLogin();
				// Blocks the screen until onPostExecute dismisses it.
				dialog = ProgressDialog.show(Activity_Login.this, "",
						"Please wait...", true);
				new LoginAsyn().execute();

			}
		});
		// Calls updateUI again whenever the Facebook profile changes, for example once a new
		// login's profile has loaded.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				updateUI();
			}
		};
	
	
	}

	/**
	 * Stays null until a Facebook login succeeds on this instance.
	 */
	LoginResult loginResult = null;

	@Override
	public void onResume() {
		super.onResume();
		checkExitApp();
		// Runs after checkExitApp, so a Facebook profile still present on return to this screen
		// continues the Facebook sign-in.
		updateUI();
	}

	private ProfileTracker profileTracker;

	/**
	 * Does nothing when there is no current Facebook Profile; otherwise it asks the Graph API for
	 * the user's details and, once they arrive, opens LoginFacebook.
	 */
	private void updateUI() {

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {

		}
		final Profile profile = Profile.getCurrentProfile();

		if (profile != null) {
			try {
				// Uses the token from the most recent onSuccess, or the current one when this screen
				// got none (a profile kept from before). Any exception while building or sending this
				// request ends in the Error2 toast below.
				GraphRequest request = GraphRequest.newMeRequest(
						loginResult != null ? loginResult.getAccessToken() : accessToken,
						new GraphRequest.GraphJSONObjectCallback() {

							@Override
							public void onCompleted(JSONObject object,
									GraphResponse response) {
								try {
									// The id and name come from the cached Profile, not from the
									// Graph response.
									String id = profile.getId();
									String name = profile.getName();

									String email = "";
									String gender = "";
									String birthday = "";
									// Each field is read on its own; a missing key throws, the
									// throw is swallowed and the field stays "", so the others are
									// still read.
									try {
										email = object.getString("email");
										if (email == null) {
											email = "";
										}
									} catch (Exception ex) {
									}
									try {
										// A present value of "male" becomes "M" and any other
										// value, such as "female", becomes "F".
										gender = object.getString("gender");
										if (gender == null) {
											gender = "";
										} else if (gender.equals(
												"male")) {
											gender = "M";
										} else {
											gender = "F";
										}

									} catch (Exception ex) {
									}
									try {
										birthday = object.getString("birthday");
										if (birthday == null) {
											birthday = "";
										}
									} catch (Exception ex) {
									}

									Intent intent = new Intent(
											Activity_Login.this,
											LoginFacebook.class);
									intent.putExtra("id", id);
									intent.putExtra("name", name);
									intent.putExtra("email", email);
									intent.putExtra("gender", gender);
									intent.putExtra("birthday", birthday);

									startActivity(intent);

									// Logging out clears the current token and profile, so a later
									// onResume or profile change finds no profile and does not
									// open LoginFacebook again.
									LoginManager.getInstance().logOut();

								} catch (Exception e) {
									Util.displayToastFromResource(
											Activity_Login.this,
											Toast.LENGTH_LONG, Gravity.BOTTOM,
											null, "Error1:" + e.getMessage());
								}
							}
						});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,gender, birthday");
				request.setParameters(parameters);
				request.executeAsync();
			} catch (Exception e) {
				Util.displayToastFromResource(Activity_Login.this,
						Toast.LENGTH_LONG, Gravity.BOTTOM, null, "Error2:"
								+ e.getMessage());
			}

		}

	}

	class LoginAsyn extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String Result = "";
			// Result is set before Mem_ID and Message are read, so a reply that has Return but
			// lacks Mem_ID still returns its code while Mem_Id keeps its earlier value.
			try {
				Log.i("edt_email", edt_email.getText().toString());
				Log.i("regIdData", Splash.regIdData);

				SoapObject response = sp.Login(edt_email.getText().toString(),
						edt_password.getText().toString(), Splash.regIdData, token);
				// The first property of the SOAP response is a JSON string with the keys Return,
				// Mem_ID and Message.
				DataResult = response.getProperty(0).toString();

				Log.i("DataResult", DataResult);
				JSONObject json = new JSONObject(DataResult);
				Result = json.getString("Return");
				Mem_Id = json.getString("Mem_ID");
				Msg = json.getString("Message");
				// Stored globally for every parsed reply, not only for a successful login.
				AndroidApp.userID = Mem_Id;
				Log.i("Return", Result);
				Log.i("Mem_Id", Mem_Id);

			} catch (Exception ex) {
			}
			return Result;
		}

		@Override
		protected void onPostExecute(String Result) {
			// Dismissed first, so that the spinner goes away whatever the outcome.
			dialog.dismiss();

			// GCM registration runs for every outcome, including a failed call that returns an empty
			// Result. The member row is stored only for a successful login ("01" or "02").
			doGcmRegistration();
			if (Result.equals("01") || Result.equals("02"))
				db.InsertUser(Mem_Id, "", edt_email.getText().toString(),
						AndroidApp.AppLanguage,token);
			// "01" opens home and closes this screen. "02" opens profile-image selection with this
			// screen still behind it. "03" shows the server's message. Any other value, including
			// the empty string from a failure, shows a connection error.
			if (Result.equals("01")) {

				Intent intent = new Intent(Activity_Login.this,
						Activity_Home.class);
				startActivity(intent);
				finish();
			} else if (Result.equals("02")) {
				Intent intent = new Intent(Activity_Login.this,
						Activity_Selecet_Images_Profile.class);
				intent.putExtra("Mem_ID", Mem_Id);
				startActivity(intent);
			} else if (Result.equals("03")) {
				Util.displayToastFromResource(Activity_Login.this,
						Toast.LENGTH_LONG, Gravity.CENTER, null,
						Msg);
			} else {
				Util.displayToastFromResource(Activity_Login.this,
						Toast.LENGTH_LONG, Gravity.CENTER, null,
						AndroidApp.MSG_CANNOT_CONNECT);
			}

		}

	}

	private AsyncTask<Void, Void, Void> mRegisterTask;
	boolean registered;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Checks the device and the manifest, then registers with SENDER_ID. Any failure shows an
	 * "Error." toast and logs the stack trace, and the login routing in onPostExecute still
	 * follows.
	 */
	private void doGcmRegistration() {
		try {
			checkNotNull(SENDER_ID, "SENDER_ID");
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);

			// register runs whether or not an ID is already stored.
			GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.register(this, SENDER_ID);
		} catch (Exception ex) {
			Util.displayToastFromResource(this,Toast.LENGTH_LONG, Gravity.BOTTOM,null,"Error.");
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook login result would never reach the
		// FacebookCallback.
		mcallbackManager.onActivityResult(requestCode, resultCode, data);

	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "message" extra from the broadcast.
			String newMessage = intent.getExtras().getString("message");
		}
	};

	@Override
	protected void onDestroy() {
		// Exceptions from unregistering are swallowed so that the database is still closed and
		// super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
		db.close();
		super.onDestroy();
	}

	/**
	 * Checks that the reference is not null, and if it is, throws a
	 * {@link NullPointerException} with the given message.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			// The error_config string is formatted with the name of the missing setting.
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	private void checkExitApp() {
		// AndroidApp.exitApp is a global flag; when it is set, this screen closes itself on
		// resume.
		if (AndroidApp.exitApp) {
			finish();
		}
	}

}
