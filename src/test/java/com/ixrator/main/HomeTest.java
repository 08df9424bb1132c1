/*
 * Starts the app through Splash with a member already stored in the local database and checks what
 * the home menu does with it. The tests cover registering or keeping the login token, the coupon
 * badge, the e-mail prompt, and the tile grid of categories and sponsor shops. They also cover the
 * upload of QR scans saved offline. Helpers create the member in the test service, write the local
 * tables, launch Splash and follow it to Activity_Home, and read back the member's cards and the
 * saved scans.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.profile.Activity_Profile;
import com.ixrator.ui.listshop.ShopLogoActivity;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home menu (Activity_Home) as Splash opens it for a stored member, and the upload of scans saved offline. */
public class HomeTest extends AppTestCase {

	/** A new member of the stand-in service with the given e-mail. */
	static String newMember(String email) {
		// Returns the new member's Mem_ID; an empty e-mail is what makes Home prompt for one.
		Map<String, String> m = newMember();
		m.put("Mem_Email", email);
		return m.get("Mem_ID");
	}

	/** The member signed in on this device, as login leaves tb_User (tb_TempQR as Splash makes it). */
	static DataBase storeMember(String id, String email, String token) {
		DataBase db = new DataBase(app());
		db.open();
		// createDB and createTempQR make the user and saved-scan tables before InsertUser writes
		// the row with language EN and the given token, which tests pass as empty, a value or
		// null.
		db.createDB();
		db.createTempQR();
		db.InsertUser(id, "Member " + id, email, "EN", token);
		return db;
	}

	/** Launches the app (Splash) and opens the screen it goes to. */
	static Activity_Home startHome() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage("com.ixrator.main");
		// The launcher intent makes Splash start as it would on a device; Splash must then start
		// Activity_Home, which is launched and returned.
		Intent next = waitForStarted(Robolectric.buildActivity(Splash.class, launcher).setup().get());
		assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	static AlertDialog alert(String title) {
		// A one-slot array lets the polling lambda hand back the dialog; if several showing alerts
		// match the title, the last one in the shown list wins.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static List<String> cards(String memId) {
		List<String> l = new ArrayList<>();
		for (Map<String, String> c : service.rows("card"))
			if (c.get("Mem_ID").equals(memId)) l.add(c.get("Shop_ID") + "=" + c.get("Point"));
		return l;
	}

	static int savedScans(DataBase db) {
		// Counts the rows of the saved-scan list; the tests expect zero after a successful upload.
		Cursor c = db.getListQR();
		return c.getCount();
	}

	@Test
	public void homeShowsTilesRegistersTokenCountsCouponsAndAsksForEmail() {
		// An empty e-mail in both the service member and the stored row makes the e-mail prompt
		// appear.
		String id = newMember("");
		Map<String, String> card = new LinkedHashMap<>();
		// One card at shop 1 with 5 points is what the badge count below depends on.
		card.put("Mem_ID", id); card.put("Shop_ID", "1"); card.put("Point", "5"); card.put("Start", "2024-01-01");
		service.rows("card").add(card);
		DataBase db = storeMember(id, "", "");
		Activity_Home home = startHome();

		// login token: registered with the service, then kept on the device
		waitFor(() -> !service.member(id).get("Token_Value").isEmpty() && service.member(id).get("Token_Value").equals(db.getTokenLogin()));
		// The app-wide tokenLogin must hold the same value that was registered.
		assertEquals(AndroidApp.tokenLogin, service.member(id).get("Token_Value"));

		// unread coupons of shop 1 reachable with 5 points: coupons 1, 2 and 4
		Button noti = (Button) home.findViewById(R.id.btn_noti);
		waitFor(() -> noti.getVisibility() == View.VISIBLE);
		assertEquals("3", noti.getText().toString());
		// The second menu label must follow the current language's rank text.
		assertEquals(AndroidApp.txt_menu_rank, ((android.widget.TextView) home.findViewById(R.id.txt_menu2)).getText().toString());

		// no e-mail in the profile: the prompt's OK opens the profile
		alert("Message").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Activity_Profile.class.getName(), waitForStarted(home).getComponent().getClassName());

		// tiles: categories on even places, sponsor shops between them, then the rest of the categories
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		List<String> sponsors = new ArrayList<>();
		for (Map<String, String> s : service.rows("shop")) if ("1".equals(s.get("Sponsor"))) sponsors.add(s.get("Shop_ID"));
		// Eight category tiles plus one per sponsor shop; for example, two sponsors give ten
		// tiles.
		assertEquals(8 + sponsors.size(), grid.getAdapter().getCount());
		assertEquals("1", ((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("Shop_ID"));
		assertEquals(sponsors.get(0), ((HashMap<?, ?>) grid.getAdapter().getItem(1)).get("Shop_ID"));
		assertEquals("4", ((HashMap<?, ?>) grid.getAdapter().getItem(2)).get("Shop_ID"));
		// The grid's child views exist only after layout, and the clicks below go to a tile's
		// first child.
		waitFor(() -> grid.getChildCount() > 1);
		((ViewGroup) grid.getChildAt(2)).getChildAt(0).performClick();
		Intent logos = waitForStarted(home);
		assertEquals(ShopLogoActivity.class.getName(), logos.getComponent().getClassName());
		assertEquals("4", logos.getStringExtra("Category"));
		((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
		Intent detail = waitForStarted(home);
		assertEquals(ShopDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(sponsors.get(0), detail.getStringExtra("Shop_ID"));
	}

	@Test
	public void aMemberStoredByVersionOneGetsItsLoginTokenAfterTheUpdate() {
		String id = newMember("old@example.com");
		// The databases directory must exist before openOrCreateDatabase can create the file in
		// it.
		app().getDatabasePath("db_Ixrator").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("db_Ixrator"), null);
		// A version-1 tb_User has no token column; the test passes only if the app still registers
		// and stores a login token for this member.
		old.execSQL("create table tb_User (user_id integer , user_name text, lang text)");
		old.execSQL("insert into tb_User values (" + id + ", 'Member " + id + "', 'EN')");
		old.setVersion(1);
		old.close();
		startHome();
		DataBase db = new DataBase(app());
		db.open();
		waitFor(() -> !service.member(id).get("Token_Value").isEmpty() && service.member(id).get("Token_Value").equals(db.getTokenLogin()));
	}

	@Test
	public void knownTokenAndProfileEmailNeedNoPrompt() {
		String id = newMember("nana@example.com");
		// The service already holds the stored token, so Home must not register a new one.
		service.member(id).put("Token_Value", "T-OLD");
		DataBase db = storeMember(id, "", "T-OLD");
		Activity_Home home = startHome();

		waitFor(() -> "nana@example.com".equals(db.getProfileEmail(id)));
		// Running the main looper's pending work lets any prompt appear before the dialogs are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d instanceof AlertDialog && "Message".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
		assertEquals("T-OLD", service.member(id).get("Token_Value"));
		// With no card there are no coupons, so the badge stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.btn_noti).getVisibility());
	}

	@Test
	public void offlineScansAreUploadedAndHomeStillWorksAfterwards() {
		String id = newMember("scan@example.com");
		DataBase db = storeMember(id, "scan@example.com", "T1");
		db.InsertQR("QR-SHOP-5");
		db.InsertQR("QR-SHOP-8");
		Activity_Home home = startHome();

		alert("Update QR Code success");
		// QR-SHOP-5 and QR-SHOP-8 each yield a card of 1 point, at shops 5 and 8.
		assertEquals(List.of("5=1", "8=1"), cards(id));
		assertEquals(0, savedScans(db));

		// a later scan made offline is kept, and Home opened again (as the Menu buttons do) uploads it
		db.InsertQR("QR-SHOP-1");
		home.finish();
		// CLEAR_TOP matches what the Menu buttons set; the first Home is finished so that the new
		// one runs its start-up again.
		Intent menu = new Intent(app(), Activity_Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity_Home again = Robolectric.buildActivity(Activity_Home.class, menu).setup().get();
		waitFor(() -> cards(id).contains("1=1"));
		assertEquals(0, savedScans(db));
		// The new Home must still fill its grid with at least the eight categories.
		assertTrue(((GridView) again.findViewById(R.id.gridView1)).getAdapter().getCount() >= 8);
	}

	@Test
	public void scansOfNoMemberShopAreRefusedAndKept() {
		String id = newMember("keep@example.com");
		DataBase db = storeMember(id, "keep@example.com", "T2");
		db.InsertQR("NOT-A-SHOP");
		startHome();

		AlertDialog refused = alert("Sorry! Cannot update QR Code.");
		assertEquals("None of the saved QR codes is from a member shop.", String.valueOf(shadowOf(refused).getMessage()));
		// The refused scan stays saved and no card is created.
		assertEquals(1, savedScans(db));
		assertTrue(cards(id).isEmpty());
	}

	@Test
	public void storedNullTokenIsReplacedAndRegistered() {
		String id = newMember("null@example.com");
		DataBase db = storeMember(id, "null@example.com", null);
		startHome();
		waitFor(() -> !service.member(id).get("Token_Value").isEmpty() && service.member(id).get("Token_Value").equals(db.getTokenLogin()));
	}

	@Test
	public void nineOrMoreSponsorsAllGetATileBesideTheEightCategories() {
		List<Map<String, String>> shops = service.rows("shop");
		List<String> was = new ArrayList<>();
		try {
			// Every shop becomes a sponsor; the old flags are saved in list order so the finally
			// block can restore them by index.
			for (Map<String, String> s : shops) { was.add(s.get("Sponsor")); s.put("Sponsor", "1"); }
			String id = newMember("many@example.com");
			storeMember(id, "many@example.com", "T5");
			Activity_Home home = startHome();
			GridView grid = (GridView) home.findViewById(R.id.gridView1);
			assertEquals(8 + shops.size(), grid.getAdapter().getCount());
			List<String> tiles = new ArrayList<>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) tiles.add(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("Shop_Type") + ":" + ((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("Shop_ID"));
			for (Map<String, String> s : shops) assertTrue(tiles.contains("1:" + s.get("Shop_ID")));
			// Index 14 must be a type 0 tile with Shop_ID 63, which fixes where that category
			// lands among the many sponsor tiles.
			assertEquals("0:63", tiles.get(14));
		} finally {
			for (int i = 0; i < shops.size(); i++) shops.get(i).put("Sponsor", was.get(i));
		}
	}

	@Test
	public void offlineStartWithCachedSponsorsClosesTheLoadingDialogAfterTheScanUpload() {
		String id = newMember("off@example.com");
		DataBase db = storeMember(id, "off@example.com", "T6");
		startHome(); // online: the sponsor shops are cached
		db.InsertQR("QR-SHOP-5");
		// Clearing the active network makes the second Home start offline, so it has to use the
		// cached sponsors.
		shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		alert("Update QR Code success");
		// The loading dialog must be closed once the scan upload has reported success.
		assertFalse(home.dialog.isShowing());
		assertTrue(((GridView) home.findViewById(R.id.gridView1)).getAdapter().getCount() > 8);
	}
}
