/*
 * Robolectric tests that open the category logo grid (ShopLogoActivity) and the tabbed shop lists
 * (ShopListMainActivity), then check which shops each one shows after loading, tab changes and
 * category picks. The helpers share one pattern: build the activity, wait with waitFor until the
 * views are filled, then read each adapter row's "Shop_ID" or each row's shown text. Tests that
 * change a shop's LastUpdate in service.rows put the old value back in a finally block, so later
 * tests see the original data even when an assertion fails.
 */
package com.ixrator.ui.listshop;

import static com.ixrator.main.ShopSearchTest.shownTexts;
import com.ixrator.main.ShopSearchTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.main.R;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The logo grid of a category and the near / promotion / new shop lists with their category panel. */
@Config(qualifiers = "h1600dp")
public class ShopListsTest extends AppTestCase {

	/** The logo grid as Home's category tile opens it, once loaded and shown. */
	static GridView logos(String category) {
		// The "Category" extra picks the category to load; with "1" the grid holds shops 1, 3 and
		// 4 in that order.
		Intent tile = new Intent(app(), ShopLogoActivity.class).putExtra("Category", category);
		ShopLogoActivity a = Robolectric.buildActivity(ShopLogoActivity.class, tile).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.ShopImageGrid);
		// Waiting until the child count equals the adapter count means every row is laid out
		// before callers index getChildAt. The tall h1600dp screen from the class's Config lets
		// all rows fit, and this condition depends on that.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return grid;
	}

	static List<String> ids(android.widget.Adapter adapter) {
		List<String> l = new ArrayList<>();
		// Each adapter item must be a HashMap, or the cast throws ClassCastException; an item
		// without "Shop_ID" adds null.
		for (int i = 0; i < adapter.getCount(); i++) l.add((String) ((HashMap<?, ?>) adapter.getItem(i)).get("Shop_ID"));
		return l;
	}

	static int updateMark(GridView grid, int i) {
		// Position i is a child index, which matches the adapter position only because the grid
		// shows every row starting from row 0.
		return grid.getChildAt(i).findViewById(R.id.img_icon_update).getVisibility();
	}

	/** The stand-in's shop row, whose LastUpdate the test changes as the shop's owner would. */
	static Map<String, String> shop(String id) {
		// Returns the live row map, so put changes what the next load reads; returns null when no
		// row has that id.
		for (Map<String, String> s : service.rows("shop")) if (s.get("Shop_ID").equals(id)) return s;
		return null;
	}

	@Test
	public void categoryLogosShowBookingAndMarkUpdatedShops() {
		GridView grid = logos("1");
		assertEquals(List.of("1", "3", "4"), ids(grid.getAdapter()));
		assertEquals("Booking", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_type1)).getText().toString());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.layout_type1).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.layout_type1).getVisibility());
		assertEquals(View.GONE, updateMark(grid, 1));

		String before = shop("3").get("LastUpdate");
		// With "300" shop 3 counts as updated on the next load and shows the mark at position 1,
		// while shop 1 at position 0 keeps none.
		shop("3").put("LastUpdate", "300");
		try {
			grid = logos("1");
			assertEquals(View.VISIBLE, updateMark(grid, 1));
			assertEquals(View.GONE, updateMark(grid, 0));
			((android.view.ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
			ShopLogoActivity a = (ShopLogoActivity) grid.getContext();
			assertEquals("3", waitForStarted(a).getStringExtra("Shop_ID"));
			// The lambda needs an effectively final copy, because grid is reassigned above.
			GridView seen = grid;
			// Opening shop 3 clears its mark on the grid already shown, but not at once, so the
			// test waits.
			waitFor(() -> updateMark(seen, 1) == View.GONE);

			// the category panel: Restaurant instead
			a.findViewById(R.id.layout_check).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_show).getVisibility());
			((ListView) a.findViewById(R.id.categorylistView)).performItemClick(null, 1, 1);
			assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_show).getVisibility());
			waitFor(() -> ids(seen.getAdapter()).equals(List.of("5", "6", "17")));
		} finally {
			shop("3").put("LastUpdate", before);
		}
	}

	@Test
	public void logosWhileTheFirstLoadRuns() throws Exception {
		Intent tile = new Intent(app(), ShopLogoActivity.class).putExtra("Category", "1");
		// create() alone starts the load but does not show the grid.
		ShopLogoActivity a = Robolectric.buildActivity(ShopLogoActivity.class, tile).create().get();
		// Polls for up to 1000 × 20 ms = 20 s until the three Coffee shops have arrived. If they
		// never do, the loop ends without failing.
		for (int i = 0; i < 1000 && a.listDataShop.size() < 3; i++) Thread.sleep(20);
		a.onResume(); // shown before its shops (a controller would let them show first)

		// Restaurant picked before Coffee's shops show
		org.robolectric.android.controller.ActivityController<ShopLogoActivity> c = Robolectric.buildActivity(ShopLogoActivity.class, tile).create();
		((ListView) c.get().findViewById(R.id.categorylistView)).performItemClick(null, 1, 1);
		// In this second activity the category was picked between create and start, so the grid is
		// shown only after the Restaurant pick.
		GridView grid = (GridView) c.start().resume().visible().get().findViewById(R.id.ShopImageGrid);
		waitFor(() -> grid.getAdapter() != null && ids(grid.getAdapter()).containsAll(List.of("5", "6", "17")));
		// The exact-list check after containsAll shows that no Coffee shops from the first load
		// were mixed in.
		assertEquals(List.of("5", "6", "17"), ids(grid.getAdapter()));
	}

	@Test
	public void nearPromotionAndNewTabsFollowTheChosenCategory() {
		// English makes the distance suffix txt_kilomate match the one the list prints.
		AndroidApp.setAppLanguage("EN");
		// This static field is read when the activity is created and selects the near tab.
		ShopListMainActivity.typeSelectNow = "near";
		ShopListMainActivity main = ShopSearchTest.<ShopListMainActivity>withGps(new Intent(app(), ShopListMainActivity.class), true).get();
		// The fix lies at Thai Noodle House, so it sorts first with "0.00" km.
		fix(13.7292, 100.5360);
		ListView near = (ListView) main.findViewById(R.id.listView1);
		assertEquals("Thai Noodle House", shownTexts(near, R.id.txt_title).get(0));
		assertEquals("0.00  " + AndroidApp.txt_kilomate, ((TextView) near.getChildAt(0).findViewById(R.id.btn_km)).getText().toString());

		((View) main.findViewById(R.id.img_tab2).getParent()).performClick();
		// Changing tabs swaps in a new fragment with its own listView1, so newList waits for an
		// instance other than near.
		ListView promo = newList(main, near);
		assertEquals(List.of("Siam Coffee Roasters", "Mango Tango Dessert", "Thai Noodle House", "Tokyo Sushi Bar"), shownTexts(promo, R.id.txt_title));
		assertEquals("10% off pastries", ((TextView) promo.getChildAt(0).findViewById(R.id.txt_coupon_title)).getText().toString());

		((View) main.findViewById(R.id.img_tab3).getParent()).performClick();
		ListView fresh = newList(main, promo);
		main.findViewById(R.id.layout_check).performClick();
		((ListView) main.findViewById(R.id.categorylistView)).performItemClick(null, 0, 0);
		ListView coffee = newList(main, fresh);
		// Position 0 is Coffee; the new list shows only its two shops, and the panel closes.
		assertEquals(List.of("Siam Coffee Roasters", "Baan Khanom Bakery"), shownTexts(coffee, R.id.txt_title));
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_show).getVisibility());
	}

	@Test
	public void tabsKeepTheirOwnCategoryAndNearStopsListeningWhenLeft() {
		ShopListMainActivity.typeSelectNow = "near";
		ShopListMainActivity main = ShopSearchTest.<ShopListMainActivity>withGps(new Intent(app(), ShopListMainActivity.class), true).get();
		android.location.LocationManager gps = (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The near tab registers a location listener as soon as it is shown.
		assertFalse(org.robolectric.Shadows.shadowOf(gps).getLocationUpdateListeners().isEmpty());
		((View) main.findViewById(R.id.img_tab2).getParent()).performClick(); // before any fix
		// With old null, the first listView1 that has rows is accepted.
		ListView promo = newList(main, null);
		// Leaving the near tab removes every location listener.
		assertTrue(org.robolectric.Shadows.shadowOf(gps).getLocationUpdateListeners().isEmpty());

		// a tab's fragment for Coffee, made before another one's for All, shows Coffee's shops
		ShopPromotionListFragment coffee = ShopPromotionListFragment.newInstance("1");
		// This instance is made after the Coffee one and never shown. If the category were kept in
		// a shared static, it would overwrite "1"; the assertion below shows the Coffee fragment
		// still lists only Coffee shops.
		ShopPromotionListFragment.newInstance("0");
		main.getFragmentManager().beginTransaction().replace(R.id.container, coffee).commit();
		ListView coffeePromo = newList(main, promo);
		assertEquals(List.of("Siam Coffee Roasters", "Mango Tango Dessert"), shownTexts(coffeePromo, R.id.txt_title));
		ShopNewListFragment coffeeNew = ShopNewListFragment.newInstance("1");
		ShopNewListFragment.newInstance("0");
		main.getFragmentManager().beginTransaction().replace(R.id.container, coffeeNew).commit();
		assertEquals(List.of("Siam Coffee Roasters", "Baan Khanom Bakery"), shownTexts(newList(main, coffeePromo), R.id.txt_title));
	}

	/** The list of the fragment shown after a tab or category change, once it has rows. */
	static ListView newList(ShopListMainActivity main, ListView old) {
		ListView[] list = new ListView[1];
		// The one-element array lets the lambda store the list it found. The identity check
		// against old and the row count together make waitFor retry until the new fragment's list
		// has a row.
		waitFor(() -> (list[0] = (ListView) main.findViewById(R.id.listView1)) != old && list[0].getChildCount() > 0);
		return list[0];
	}

	@Test
	public void shopOpenedFromNearListIsMarkedWhenItChangesAgain() {
		ShopListMainActivity.typeSelectNow = "near";
		ShopListMainActivity main = ShopSearchTest.<ShopListMainActivity>withGps(new Intent(app(), ShopListMainActivity.class), true).get();
		// The fix is placed at Siam Coffee Roasters, so that shop is first in the near list.
		fix(13.7456, 100.5341);
		ListView near = (ListView) main.findViewById(R.id.listView1);
		assertEquals("Siam Coffee Roasters", shownTexts(near, R.id.txt_title).get(0));
		near.getChildAt(0).performClick();
		assertEquals(ShopDetail_Activity.class.getName(), waitForStarted(main).getComponent().getClassName());

		String before = shop("1").get("LastUpdate");
		// Opening shop 1 above counted as seeing it. Raising LastUpdate to "250" afterwards must
		// bring the mark back on the Coffee grid, where shop 1 is position 0.
		shop("1").put("LastUpdate", "250");
		try {
			assertEquals(View.VISIBLE, updateMark(logos("1"), 0));
		} finally {
			shop("1").put("LastUpdate", before);
		}
	}
}
