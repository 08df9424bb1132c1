/*
 * Drives the login screen through the e-mail form, the Facebook button and an already kept
 * Facebook profile, and also the forgotten-password screen. Each test checks which screen comes
 * next and what is stored locally. Tables are prepared as Splash would leave them, accounts come
 * from the test service, and failures are forced by marking service calls down. The Facebook
 * identity for a sign-in is given through system properties, which the test clears in finally, and
 * a kept Facebook session is logged out again.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 6: e-mail login, Facebook sign-in, forgotten password. */
public class LoginTest extends AppTestCase {

	/** The local tables as Splash leaves them before the login screen. */
	static DataBase tables() {
		DataBase db = new DataBase(app());
		db.open();
		// Both tables are created in this order before any login writes to them.
		db.createTempUser();
		db.createDB();
		return db;
	}

	private static Activity_Login login(String email, String password) {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// txtLogin is tapped first so the e-mail form is used; then the fields are filled and the
		// login button is pressed.
		login.findViewById(R.id.txtLogin).performClick();
		((EditText) login.findViewById(R.id.edt_email)).setText(email);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void emailLoginOpensHomeOrEmoticonPicker() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = tables();
		Map<String, String> m = newMember();
		m.put("EmoGroup_ID", "1"); // has an emoticon: "01"
		Activity_Login login = login(m.get("Mem_Email"), "pass1234");
		Intent next = waitForStarted(login);
		assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(m.get("Mem_ID"), AndroidApp.userID);
		// The signed-in member, the language and the token are written to the local tables as well
		// as to AndroidApp.
		assertEquals(m.get("Mem_ID"), db.ShowUserID());
		assertEquals("EN", db.ShowLanguages());
		assertEquals(m.get("Token_Value"), db.getTokenLogin());
		assertEquals("Android", m.get("Mem_Device"));

		Map<String, String> fresh = newMember(); // no emoticon yet: "02"
		// A second login on the same tables replaces the stored member with the new one.
		next = waitForStarted(login(fresh.get("Mem_Email"), "pass1234"));
		assertEquals(Activity_Selecet_Images_Profile.class.getName(), next.getComponent().getClassName());
		assertEquals(fresh.get("Mem_ID"), next.getStringExtra("Mem_ID"));
		assertEquals(fresh.get("Mem_ID"), db.ShowUserID());
	}

	@Test
	public void wrongPasswordShowsMessageAndNextStartStillWorks() {
		AndroidApp.setAppLanguage("TH");
		tables();
		Activity_Login login = login("malee@example.com", "wrong");
		waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("no member row is kept", 0, countUsers());
		// With LoginWithToken marked down, even the correct password fails, and nothing is stored.
		service.down.add("LoginWithToken");
		try { // no connection: the screen says so
			Activity_Login offline = login("malee@example.com", "pass1234");
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(offline).getNextStartedActivity());
			assertEquals(0, countUsers());
		} finally {
			service.down.remove("LoginWithToken");
		}

		// With no member stored, Splash sends the next start to the language chooser.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(Activity_ChooseLanguages.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	private static int countUsers() {
		// Flags 0 opens the database read-write; the rows of tb_User are counted directly, not
		// through DataBase.
		android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openDatabase(
				app().getDatabasePath("db_Ixrator").getPath(), null, 0);
		android.database.Cursor c = sql.rawQuery("SELECT * FROM tb_User", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void facebookSignUpThenSignIn() {
		AndroidApp.setAppLanguage("JP");
		// nanoTime gives an id unlikely to match any existing member, so the first Facebook
		// sign-in creates a new account.
		String id = "fb" + System.nanoTime();
		System.setProperty("facebook.id", id);
		System.setProperty("facebook.email", id + "@mail.example");
		System.setProperty("facebook.gender", "female");
		System.setProperty("facebook.birthday", "03/25/1995");
		try {
			DataBase db = tables();
			Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
			login.findViewById(R.id.btn_loginwithfacebook2).performClick();
			Intent fb = waitForStarted(login);
			assertEquals(LoginFacebook.class.getName(), fb.getComponent().getClassName());
			assertEquals(id, fb.getStringExtra("id"));
			// The gender female must reach LoginFacebook as F.
			assertEquals("F", fb.getStringExtra("gender"));
			assertEquals(id + "@mail.example", fb.getStringExtra("email"));

			Intent next = waitForStarted(launch(fb));
			Map<String, String> m = null;
			// The member row created for this Facebook id; if there are several matches, the last
			// one wins.
			for (Map<String, String> r : service.rows("member")) if (id.equals(r.get("FB_ID"))) m = r;
			assertEquals(Activity_Selecet_Images_Profile.class.getName(), next.getComponent().getClassName());
			assertEquals(m.get("Mem_ID"), next.getStringExtra("Mem_ID"));
			// The birthday 03/25/1995, given as month/day/year, is stored as 1995-03-25.
			assertEquals("1995-03-25", m.get("Mem_Birthday"));
			assertEquals("F", m.get("Mem_Gender"));
			assertEquals(m.get("Mem_ID"), AndroidApp.userID);
			assertEquals(m.get("Token_Value"), db.getTokenLogin());

			m.put("EmoGroup_ID", "2"); // an emoticon was picked: the same account now signs in to Home
			login.findViewById(R.id.txtLogin).performClick();
			login.findViewById(R.id.btn_loginwithfacebook).performClick();
			// The login screen's intent is launched as LoginFacebook, which then starts the next
			// screen.
			next = waitForStarted(launch(waitForStarted(login)));
			assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
			assertEquals(m.get("Token_Value"), db.getTokenLogin());
		} finally {
			// Clearing the properties keeps this identity out of other tests.
			for (String k : new String[] { "id", "email", "gender", "birthday" }) System.clearProperty("facebook." + k);
		}
	}

	@Test
	public void facebookProfileKeptFromBeforeGoesOnAndAFailedSignInSaysSo() {
		AndroidApp.setAppLanguage("EN");
		tables();
		FacebookSdk.sdkInitialize(app());
		AccessToken.setCurrentAccessToken(new AccessToken()); // signed in to Facebook before this screen opened
		Profile.setCurrentProfile(new Profile("fbkept", "Kept"));
		try {
			// No button is pressed: the kept profile alone makes the login screen start
			// LoginFacebook with its id.
			Intent fb = waitForStarted(Robolectric.buildActivity(Activity_Login.class).setup().get());
			assertEquals(LoginFacebook.class.getName(), fb.getComponent().getClassName());
			assertEquals("fbkept", fb.getStringExtra("id"));
			service.down.add("FacebookSignWithToken");
			try {
				LoginFacebook wait = launch(fb);
				waitFor(() -> "Error Register.".equals(ShadowToast.getTextOfLatestToast()));
				// After the failed sign-in, the waiting screen closes itself.
				assertTrue(wait.isFinishing());
			} finally {
				service.down.remove("FacebookSignWithToken");
			}
		} finally {
			// Logging out clears the current Facebook token and profile, so later tests start
			// signed out.
			LoginManager.getInstance().logOut();
		}
	}

	@Test
	public void forgottenPasswordIsSentForAFilledInEmail() {
		AndroidApp.setAppLanguage("EN");
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.txt_forgetpassword).performClick();
		Activity_Forget_password forget = launch(shadowOf(login).getNextStartedActivity());
		assertEquals(AndroidApp.txt_ForgetPass, ((TextView) forget.findViewById(R.id.txt_title_forgotPassword)).getText().toString());

		forget.findViewById(R.id.btn_submit).performClick(); // empty: refused
		// An empty field is refused without any toast.
		assertEquals(0, ShadowToast.shownToastCount());
		((EditText) forget.findViewById(R.id.edt_email)).setText("kenji@example.com");
		forget.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "Your password was sent to kenji@example.com.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
