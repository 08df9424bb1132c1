/*
 * Checks the settings menu and the screens reached from it: the language change, logout, the info
 * and about screens, the terms page and the store link. The settings helper builds the menu,
 * returns its ListView and hands the activity back through a one-element array, because the method
 * returns only one value. The member helper creates the local tables through LoginTest.tables,
 * inserts a user row with the given language and makes that id the current AndroidApp.userID. The
 * tests click rows or tabs and take the started intents from the activity's shadow, one per call
 * and in start order.
 */
package com.ixrator.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;

import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 to 13: settings menu, language change, logout, info and terms screens. */
public class SettingsTest extends AppTestCase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The settings menu (started from Home's menu) with its rows laid out. */
	private static ListView settings(Activity_Setting[] out) {
		out[0] = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		ListView list = out[0].findViewById(R.id.listView1);
		// Waits until all five rows are laid out as children, because getChildAt returns null
		// before layout.
		waitFor(() -> list.getChildCount() == 5);
		return list;
	}

	private static DataBase member(String id, String lang) {
		DataBase db = LoginTest.tables();
		// Only the id and the language are set in the local user row.
		db.InsertUser(id, "", "", lang, "");
		// The screens take the current user from this static field.
		AndroidApp.userID = id;
		return db;
	}

	@Test
	public void settingsMenuOpensItsScreens() {
		AndroidApp.setAppLanguage("EN");
		Activity_Setting[] s = new Activity_Setting[1];
		ListView list = settings(s);
		assertEquals(AndroidApp.txt_setting, text(s[0], R.id.tab_title));
		String[] rows = new String[5];
		// Reads each row's label in list order, so the array below also fixes the row order that
		// later tests click by index.
		for (int i = 0; i < 5; i++) rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString();
		assertArrayEquals(new String[] { AndroidApp.txt_languages, AndroidApp.txt_rate_this_App, AndroidApp.txt_help,
				AndroidApp.txt_suggestion, AndroidApp.txtLogOut }, rows);

		list.getChildAt(0).performClick();
		// Each getNextStartedActivity call takes the next intent, so each click is checked against
		// the intent it started.
		assertEquals(Activity_Setting_Languages.class.getName(), shadowOf(s[0]).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(1).performClick();
		Intent rate = shadowOf(s[0]).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate row opens the app's own store listing through a market: URI.
		assertEquals("market://details?id=com.ixrator.main", rate.getDataString());
		for (int row = 2; row <= 3; row++) { // help and suggestion: an e-mail to the app's address
			list.getChildAt(row).performClick();
			Intent chooser = shadowOf(s[0]).getNextStartedActivity();
			// The mail intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
			// EXTRA_INTENT extra.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { "admin@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void languageChangeIsStoredSentAndShown() {
		AndroidApp.setAppLanguage("TH");
		// Keeps the Thai menu label so that, after the switch, the test can show the labels were
		// reloaded and not only the language code.
		String thaiMenu = AndroidApp.txt_Menu;
		Map<String, String> m = newMember();
		DataBase db = member(m.get("Mem_ID"), "TH");
		Activity_Setting_Languages lang = Robolectric.buildActivity(Activity_Setting_Languages.class).setup().get();
		assertEquals(AndroidApp.txt_languages, text(lang, R.id.txt_languages));
		// The third tab picks "JP".
		lang.findViewById(R.id.tab3).performClick();
		assertEquals("JP", AndroidApp.AppLanguage);
		assertEquals(AndroidApp.txt_Menu, ((Button) lang.findViewById(R.id.btn_menu)).getText().toString());
		assertNotEquals(thaiMenu, AndroidApp.txt_Menu);
		// The screen finishes itself once the change is saved, and only then are the remote and
		// local copies checked.
		waitFor(lang::isFinishing);
		// m is the service's live row, so "JP" there means the choice reached the server;
		// ShowLanguages reads the local copy.
		assertEquals("JP", m.get("Lang"));
		assertEquals("JP", db.ShowLanguages());

		Activity_Setting[] s = new Activity_Setting[1];
		ListView list = settings(s);
		// A menu opened afterwards is labelled in the new language.
		assertEquals(AndroidApp.txt_languages, ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void logoutClearsLocalTablesAndRestartsAtLanguageChooser() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = member("1", "EN");
		// A push token row is added so the test can show that logout drops the token table too.
		db.InsertTokenID("push-id");
		Activity_Setting[] s = new Activity_Setting[1];
		// Row 4 is logout, and it asks for confirmation first.
		settings(s).getChildAt(4).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AndroidApp.msgAlertLogout, ((TextView) ask.findViewById(R.id.txt1)).getText().toString());
		assertEquals(AndroidApp.txtLogOut, ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent splash = waitForStarted(s[0]);
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		// The splash is started with FLAG_ACTIVITY_CLEAR_TASK, and the settings screen finishes as
		// well.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(s[0].isFinishing());
		// "0" is the user id left after logout.
		assertEquals("0", AndroidApp.userID);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(app().getDatabasePath("db_Ixrator").getPath(), null, 0);
		// Querying sqlite_master in the app's database file proves the three tables were dropped,
		// not just emptied.
		Cursor c = sql.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('tb_User','tb_TokenID','tb_TempUser')", null);
		assertEquals(0, c.getCount());
		c.close();

		// With no user left, the splash forwards to the language chooser.
		assertEquals(Activity_ChooseLanguages.class.getName(), waitForStarted(launch(splash)).getComponent().getClassName());
	}

	@Test
	public void infoScreensShowTheirTextsAndLinks() {
		AndroidApp.setAppLanguage("JP");
		member("2", "JP");
		Activity_IxratorBangkok_Main info = Robolectric.buildActivity(Activity_IxratorBangkok_Main.class).setup().get();
		assertEquals(AndroidApp.txt_whatisrakumo, text(info, R.id.txt_1));
		assertEquals(AndroidApp.txt_tel, text(info, R.id.txt_4));
		// The fifth text joins the organizer name and address with a newline.
		assertEquals(AndroidApp.txt_organize + "\n" + AndroidApp.txt_organize_address, text(info, R.id.txt_5));
		info.findViewById(R.id.tab2).performClick();
		// Tabs 2 and 3 open web pages through view intents.
		assertEquals("https://www.facebook.com/examplepage", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.tab3).performClick();
		assertEquals("http://www.shopguide.example/jp/shopguide.php", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.tab1).performClick();
		// Tab 1 starts the about screen, which is launched here from the captured intent.
		Activity_what_is_Ixrator about = launch(shadowOf(info).getNextStartedActivity());
		assertEquals(AndroidApp.txt_whatisrakumo_title, text(about, R.id.txt_title));
		assertEquals(AndroidApp.txt_whatisrakumo_detail, text(about, R.id.txt_detail));
		assertEquals(AndroidApp.txt_Map, text(about, R.id.btn_map));
		about.findViewById(R.id.img_back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void termsScreenShowsTheBundledTermsAndCloses() throws Exception {
		AndroidApp.setAppLanguage("TH");
		AgreeTermsAndConditions terms = Robolectric.buildActivity(AgreeTermsAndConditions.class).setup().get();
		TouchyWebView web = terms.findViewById(R.id.description_web);
		// The web view loads the bundled asset page, not a remote one.
		assertEquals("file:///android_asset/agree.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = app().getAssets().open("agree.html")) {
			// Reading the asset shows that the page exists in the package and contains markup.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<"));
		}
		assertEquals(AndroidApp.txt_cancel, text(terms, R.id.btn_cancel));
		terms.findViewById(R.id.btn_cancel).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void rateWithoutStoreAppOpensTheStoreWebPage() {
		AndroidApp.setAppLanguage("EN");
		// Only this web listing URL is given a handler in the package manager.
		Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.ixrator.main"));
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checks on, startActivity throws for an intent that nothing resolves, so
		// the market: URI fails and the menu must fall back to the web page.
		shadowOf(app()).checkActivities(true); // only the browser handles links
		Activity_Setting[] s = new Activity_Setting[1];
		settings(s).getChildAt(1).performClick();
		assertEquals(web.getDataString(), shadowOf(s[0]).getNextStartedActivity().getDataString());
	}
}
