/*
 * Exercises shop discovery in Robolectric: the ranking around a location, the navigator chain from
 * category download through station and category pickers to the shop list, and the category check
 * rules kept in the local DataBase. It also covers the MRT, zone and my-location choices, the word
 * search, and the shop list around the member. Choices reach later screens through static fields
 * of Activity_Map, which the tests set and read directly. Screens that wait for a location are
 * built by withGps and are then given a position. The tall h1600dp qualifier lets lists lay out
 * more rows for clicks by child index.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ranking, the navigator's filters ending in the shop search, the word search and the shop list. */
@Config(qualifiers = "h1600dp")
public class ShopSearchTest extends AppTestCase {

	/** Builds the activity the intent names with GPS switched on or off, as the device's settings would be. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> withGps(Intent intent, boolean gps) {
		// create() runs first so the activity's LocationManager exists. The GPS provider is then
		// switched on its shadow, and only after that do start and resume run, so the activity
		// already sees the provider state.
		try {
			// The activity class is read back from the intent's component name; the unchecked cast
			// relies on the caller's type argument naming that same class.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).create();
			shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
			return c.start().resume().visible();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found means the intent names no real activity, and the test
			// fails with an assertion error.
			throw new AssertionError(e);
		}
	}

	/** The list's rows once shown (laid out), as the texts of the given view. */
	public static List<String> shownTexts(ListView list, int textId) {
		// The texts are read only once the adapter holds rows and at least one child is laid out,
		// so an empty or not-yet-drawn list cannot pass with an empty result.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return column(list, textId);
	}

	/** The list binds its shown rows again, as scrolling them away and back does. */
	static void rebind(ListView list) {
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Idling the main looper lets the list bind its visible rows again before the caller
		// clicks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static int gpsRequests(Activity a) {
		// Counts the GPS requests still registered on the shadow LocationManager; zero after pause
		// means the activity removed its updates.
		return shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).size();
	}

	static String started(Activity a, Class<?> cls, String extra) {
		// The target class is checked before the extra is returned, so a wrong screen fails before
		// any extra is compared.
		Intent next = waitForStarted(a);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next.getStringExtra(extra);
	}

	@Test
	public void rankingNearMeListsShopsByRate() {
		AndroidApp.setAppLanguage("EN");
		Activity_Ranking ranking = ShopSearchTest.<Activity_Ranking>withGps(new Intent(app(), Activity_Ranking.class), true).get();
		// The position is given after the screen is up, because the ranking loads only once a
		// location arrives.
		fix(13.7456, 100.5341);
		ListView list = (ListView) ranking.findViewById(R.id.listView1);
		shownTexts(list, R.id.txt_title);

		int mains = 0;
		// A shop counts as a main shop when its Shop_ID equals its Shop_Main_ID, and the ranking
		// must list exactly that many rows.
		for (Map<String, String> s : service.rows("shop")) if (s.get("Shop_ID").equals(s.get("Shop_Main_ID"))) mains++;
		assertEquals(mains, list.getAdapter().getCount());
		// Rates must not rise down the shown rows. Starting from Integer.MAX_VALUE lets the first
		// row pass, so 12, 12, 9 passes and 9, 12 fails.
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < list.getChildCount(); i++) {
			int rate = Integer.parseInt(((TextView) list.getChildAt(i).findViewById(R.id.txt_rank_point)).getText().toString());
			assertTrue(rate <= last);
			last = rate;
		}
		String km = ((Button) list.getChildAt(0).findViewById(R.id.btn_km)).getText().toString();
		// The distance has two decimals followed by the localized kilometre label, for example
		// 1.25 and then that label.
		assertTrue(km, km.matches("\\d+\\.\\d\\d " + AndroidApp.txt_kilomate));
		list.getChildAt(0).performClick();
		assertEquals(((HashMap<?, ?>) list.getAdapter().getItem(0)).get("Shop_ID"), started(ranking, ShopDetail_Activity.class, "Shop_ID"));
	}

	@Test
	public void rankingWithoutGpsAsksForLocationSettings() {
		AndroidApp.setAppLanguage("EN");
		Activity_Ranking ranking = ShopSearchTest.<Activity_Ranking>withGps(new Intent(app(), Activity_Ranking.class), false).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AndroidApp.txt_enabal_location, String.valueOf(shadowOf(alert).getMessage()));
		// The negative button must also close the screen's waiting dialog.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ranking.dialog.isShowing());
		fix(13.7456, 100.5341);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A location that arrives after the user declined no longer loads anything, so the list
		// keeps no adapter.
		assertNull(((ListView) ranking.findViewById(R.id.listView1)).getAdapter());
	}

	@Test
	public void rankingLeftBeforeAFixWaitsAgainOnReturnAndReportsAFailedLoad() {
		AndroidApp.setAppLanguage("EN");
		ActivityController<Activity_Ranking> c = ShopSearchTest.<Activity_Ranking>withGps(new Intent(app(), Activity_Ranking.class), true);
		c.pause();
		// Pausing before any location arrives must drop the GPS request; resume asks again, and
		// the location that then arrives starts a ranking load that fails here.
		assertEquals(0, gpsRequests(c.get()));
		c.resume();
		service.down.add("ShopRank");
		try {
			fix(13.7456, 100.5341);
			// The waiting dialog must close even though the load failed.
			waitFor(() -> !c.get().dialog.isShowing());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("ShopRank");
		}
	}

	@Test
	public void navigatorFiltersByStationAndCategoryThenSearchesShops() {
		// The navigator is reached from the home screen of a stored member built with HomeTest's
		// helpers.
		String id = HomeTest.newMember("nav@example.com");
		HomeTest.storeMember(id, "nav@example.com", "T3");
		Activity_Home home = HomeTest.startHome();
		home.findViewById(R.id.img_activity_navigation).performClick();

		// categories are downloaded once, then the search screen opens with all of them chosen
		Activity_Map_Select_Catagory first = launch(waitForStarted(home));
		// The search screen is kept as a controller so it can be paused and resumed after each
		// picker; its labels are checked after that resume.
		ActivityController<Activity_Map_Search> searchC = Robolectric.buildActivity(Activity_Map_Search.class, waitForStarted(first)).setup();
		Activity_Map_Search search = searchC.get();
		assertEquals(AndroidApp.txt_mylocation, ((TextView) search.findViewById(R.id.txt_search1)).getText().toString());
		// With every category chosen, SubCategory is a colon-joined id list, and only its start is
		// pinned here.
		assertTrue(Activity_Map.SubCategory.startsWith("30:31:32:14:15"));

		// BTS station: only BTS stations are offered
		search.findViewById(R.id.tab2).performClick();
		Activity_Map_Select_Zone zone = launch(waitForStarted(search));
		ListView stations = (ListView) zone.findViewById(R.id.listView1);
		assertEquals(List.of("Siam", "Chit Lom", "Asok", "Sala Daeng", "Mo Chit"), shownTexts(stations, R.id.textView));
		stations.getChildAt(4).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The second station clicked is the one shown afterwards, so the station choice is single
		// and the last click wins.
		stations.getChildAt(2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		zone.findViewById(R.id.btn_done).performClick();
		searchC.pause().resume();
		assertEquals("Asok", ((TextView) search.findViewById(R.id.txt_search2)).getText().toString());

		// categories: only Restaurant, and in it only Thai food (its child categories stay chosen)
		search.findViewById(R.id.tab5).performClick();
		Activity_Map_Select_Catagory cats = launch(waitForStarted(search));
		ListView catList = (ListView) cats.findViewById(R.id.listView1);
		List<String> names = shownTexts(catList, R.id.textView);
		assertEquals("Restaurant", names.get(1));
		// Every row but Restaurant is clicked, which unchecks them because all start chosen. The
		// arrow on Restaurant then opens its sub categories.
		for (int i = 0; i < catList.getChildCount(); i++) if (i != 1) catList.getChildAt(i).performClick();
		catList.getChildAt(1).findViewById(R.id.img_next_btn).performClick();
		Activity_Map_Select_Sub_Catagory subs = launch(waitForStarted(cats));
		ListView subList = (ListView) subs.findViewById(R.id.listView1);
		assertEquals(List.of("Thai food", "Japanese food"), shownTexts(subList, R.id.textView));
		// Japanese food is unchecked, then Thai food's arrow opens its children, which are still
		// checked.
		subList.getChildAt(1).performClick();
		subList.getChildAt(0).findViewById(R.id.img_next_btn).performClick();
		Activity_Map_Select_Sub_Catagory_Child childs = launch(waitForStarted(subs));
		ListView childList = (ListView) childs.findViewById(R.id.listView1);
		assertEquals(List.of("Noodles", "Street food"), shownTexts(childList, R.id.textView));
		assertTrue(((CheckBox) childList.getChildAt(1).findViewById(R.id.img_checkBox)).isChecked());
		// Done is pressed from the innermost picker outward, then the search screen resumes.
		childs.findViewById(R.id.btn_done).performClick();
		subs.findViewById(R.id.btn_done).performClick();
		cats.findViewById(R.id.btn_done).performClick();
		searchC.pause().resume();
		// Only sub category 14 remains, and both its children go out colon-joined as 101:102. The
		// label lists the sub category and then its children, separated by commas.
		assertEquals("14", Activity_Map.SubCategory);
		assertEquals("101:102", Activity_Map.SubChildCategory);
		assertEquals("Thai food,Noodles,Street food", ((TextView) search.findViewById(R.id.txt_search5)).getText().toString());

		// Done: the shops of those categories around Asok, then the member-added ones
		search.findViewById(R.id.btn_done).performClick();
		// The shop list also waits for a location, so it is built through withGps with GPS on.
		Activity_ShopList list = ShopSearchTest.<Activity_ShopList>withGps(waitForStarted(search), true).get();
		ListView shops = (ListView) list.findViewById(R.id.listView1);
		assertEquals(List.of("Thai Noodle House", "Street Food Corner", "Khun Dang Noodle Cart"), shownTexts(shops, R.id.txt_title));
	}

	@Test
	public void categoryChecksKeepWhatTheUserChose() {
		AndroidApp.setAppLanguage("EN");
		Activity_Home.formHomePage = false;
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		db.InsertCategory("9", "Shopping", "");
		// Group 9 gets 40 sub categories, more than one screen of rows; the last argument is YES
		// only for the first one, 901, which also gets two children.
		for (int i = 1; i <= 40; i++) db.InsertSubCategory(String.valueOf(900 + i), "9", "Shop " + i, "", "TRUE", i == 1 ? "YES" : "NO");
		db.InsertSubCategoryChild("9001", "901", "9", "Books", "", "TRUE");
		db.InsertSubCategoryChild("9002", "901", "9", "Toys", "", "TRUE");

		// one child unchecked while the other stays checked keeps its sub category
		ListView childList = (ListView) launch(new Intent(app(), Activity_Map_Select_Sub_Catagory_Child.class).putExtra("SUBCAT_ID", "901")).findViewById(R.id.listView1);
		shownTexts(childList, R.id.textView);
		childList.getChildAt(0).performClick();
		// The count for group 9 is still 40 after one child of 901 is unchecked, because the other
		// child keeps 901 chosen.
		assertEquals(40, db.ShowSubCategotyCheckBool("9").getCount());

		// the category unchecked, shown again and tapped again is chosen again, with all its children
		ListView catList = (ListView) launch(new Intent(app(), Activity_Map_Select_Catagory.class)).findViewById(R.id.listView1);
		shownTexts(catList, R.id.textView);
		catList.getChildAt(0).performClick();
		// Binding the rows again must not undo the uncheck the click just made; the second click
		// then chooses the category again.
		rebind(catList);
		catList.getChildAt(0).performClick();
		assertEquals(40, db.ShowSubCategotyCheckBool("9").getCount());
		// Both children of 901 are chosen again, so two rows are ready to send.
		assertEquals(2, db.ShowSubChildCategotyForSend().getCount());

		// a sub category unchecked and shown again stays unchecked; rows never shown keep their check
		Activity_Map_Select_Sub_Catagory subs = launch(new Intent(app(), Activity_Map_Select_Sub_Catagory.class).putExtra("Cat_GROUPID", "9").putExtra("Cat_GROUPNAME", "Shopping"));
		ListView subList = (ListView) subs.findViewById(R.id.listView1);
		shownTexts(subList, R.id.textView);
		// Fewer than 40 rows are laid out, so some rows are never bound. Their checks must survive
		// Done, leaving 39 of 40 after the one uncheck.
		assertTrue(subList.getChildCount() < 40);
		subList.getChildAt(0).performClick();
		rebind(subList);
		subs.findViewById(R.id.btn_done).performClick();
		assertEquals(39, db.ShowSubCategotyCheckBool("9").getCount());
	}

	@Test
	public void locationChoicesMrtStationZoneOrMyLocation() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		ActivityController<Activity_Map_Search> searchC = Robolectric.buildActivity(Activity_Map_Search.class, new Intent(app(), Activity_Map_Search.class)).setup();
		Activity_Map_Search search = searchC.get();

		search.findViewById(R.id.tab3).performClick();
		Activity_Map_Select_Zone mrt = launch(waitForStarted(search));
		assertEquals(List.of("Sukhumvit", "Silom", "Chatuchak Park", "Hua Lamphong"), shownTexts((ListView) mrt.findViewById(R.id.listView1), R.id.textView));

		search.findViewById(R.id.tab4).performClick();
		Activity_Map_Select_Zone zones = launch(waitForStarted(search));
		ListView list = (ListView) zones.findViewById(R.id.listView1);
		assertEquals(List.of("Siam", "Sukhumvit", "Silom", "Chatuchak", "Ratchada"), shownTexts(list, R.id.textView));
		// Row 4 is the last zone. After Done and a resume, the zone label shows it and Lat_Me
		// takes that zone's latitude from the local data.
		list.getChildAt(4).performClick();
		zones.findViewById(R.id.btn_done).performClick();
		searchC.pause().resume();
		assertEquals("Ratchada", ((TextView) search.findViewById(R.id.txt_search4)).getText().toString());
		assertEquals(13.7660, Activity_Map.Lat_Me, 1e-9);

		// Going back to my location sets selectedType to Me and clears the zone label.
		search.findViewById(R.id.tab1).performClick();
		assertEquals("Me", Activity_Map.selectedType);
		assertEquals(AndroidApp.txt_mylocation, ((TextView) search.findViewById(R.id.txt_search1)).getText().toString());
		assertEquals("", ((TextView) search.findViewById(R.id.txt_search4)).getText().toString());
	}

	@Test
	public void searchByWordListsMatchingShops() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		Activity_Map_Search search = Robolectric.buildActivity(Activity_Map_Search.class, new Intent(app(), Activity_Map_Search.class)).setup().get();
		((EditText) search.findViewById(R.id.editText1)).setText("sushi");
		// The typed word goes to the word-search screen, which lists matches only after a location
		// arrives.
		search.findViewById(R.id.img_search).performClick();
		Activity_Map_SearchWord words = launch(waitForStarted(search));
		fix(13.7456, 100.5341);
		ListView list = (ListView) words.findViewById(R.id.listView1);
		assertEquals(List.of("Tokyo Sushi Bar", "Tokyo Sushi Bar Thonglor"), shownTexts(list, R.id.txt_title));
		assertTrue(((Button) list.getChildAt(0).findViewById(R.id.btn_km)).getText().toString().endsWith(" km"));
		list.getChildAt(1).performClick();
		// The second match opens the shop detail with Shop_ID 7.
		assertEquals("7", started(words, ShopDetail_Activity.class, "Shop_ID"));
	}

	@Test
	public void searchByWordCanBeLeftBeforeAFix() {
		AndroidApp.setAppLanguage("EN");
		ActivityController<Activity_Map_SearchWord> c = Robolectric.buildActivity(Activity_Map_SearchWord.class, new Intent(app(), Activity_Map_SearchWord.class).putExtra("Word", "sushi")).setup();
		// Backing out of the waiting dialog closes it, and after destroy no GPS request may
		// remain.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertFalse(c.get().dialog.isShowing());
		c.pause().stop().destroy();
		assertEquals(0, gpsRequests(c.get()));
	}

	@Test
	public void shopListLeftBeforeAFixWaitsAgainOnReturnAndReportsAFailedSearch() {
		ActivityController<Activity_ShopList> c = shopListAroundMe();
		// The waiting dialog is captured before pause, because pausing must hide it and drop the
		// GPS requests, and resume must ask again.
		android.app.Dialog waiting = ShadowDialog.getLatestDialog();
		c.pause();
		assertEquals(0, gpsRequests(c.get()));
		assertFalse(waiting.isShowing());
		c.resume();
		assertTrue(gpsRequests(c.get()) > 0);
		service.down.add("ShopSeach");
		try {
			fix(13.7456, 100.5341);
			waitFor(() -> !c.get().dialog.isShowing());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			// A failed search leaves the list without an adapter.
			assertNull(((ListView) c.get().findViewById(R.id.listView1)).getAdapter());
		} finally {
			service.down.remove("ShopSeach");
		}
	}

	@Test
	public void shopListAroundMeShowsShopsAndMemberShops() {
		Activity_ShopList shopList = shopListAroundMe().get();
		// Before any location arrives, the alert says the location is being checked.
		assertEquals("Check My Location...", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		fix(13.7456, 100.5341);
		ListView list = (ListView) shopList.findViewById(R.id.listView1);
		assertEquals(List.of("Siam Coffee Roasters", "Lotus Thai Spa", "Siam Coffee Roasters Asok", "Secret Garden Cafe"), shownTexts(list, R.id.txt_title));
		// The first shop lies at the given position, so its distance prints as 0.00 km.
		assertEquals("0.00 km", ((Button) list.getChildAt(0).findViewById(R.id.btn_km)).getText().toString());
		list.getChildAt(1).performClick();
		assertEquals("8", started(shopList, ShopDetail_Activity.class, "Shop_ID"));
		// Row 3 is member-added, so it opens the member shop detail rather than
		// ShopDetail_Activity.
		list.getChildAt(3).performClick();
		assertEquals("502", started(shopList, Acitivity_Detail_Shop_Member.class, "Shop_ID"));
	}

	/** The shop list for two sub categories around the member's location, with GPS on. */
	private static ActivityController<Activity_ShopList> shopListAroundMe() {
		// Sets English, prepares the local database and sets the Activity_Map statics the list is
		// built from: type Me, sub categories 30 and 33, and no children.
		AndroidApp.setAppLanguage("EN");
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		Activity_Map.selectedType = "Me";
		Activity_Map.SubCategory = "30:33";
		Activity_Map.SubChildCategory = "";
		return withGps(new Intent(app(), Activity_ShopList.class), true);
	}
}
