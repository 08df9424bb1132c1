/*
 * Robolectric tests drive the map screen, the add-shop screen and the route screen against the
 * service fake that AppTestCase provides. Each test sets what the screen reads, builds the
 * activity, feeds a location fix with fix(), then waits with waitFor for markers, dialogs, toasts
 * or started intents. Activity_Map keeps its category filter and last position in static fields,
 * so a test sets the ones it depends on before building the screen. A test that puts a service
 * operation in service.down removes it in a finally block, so a failed assertion cannot leave
 * later tests with that operation failing.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map with shops, member shops and moods; adding a member shop; the route to a shop. */
public class MapTest extends AppTestCase {

	/**
	 * Returns the first marker on the map whose title equals the given one. Throwing
	 * AssertionError instead of returning null makes a missing marker fail at the lookup, with its
	 * title in the message, rather than later as a NullPointerException. The title argument must
	 * not be null, but a marker's own title may be.
	 */
	public static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void mapShowsShopsMemberShopsAndMoodsAndMarkersOpenTheShop() {
		signIn("1");
		// SubCategory is static and read when the screen is built, so it has to be set before
		// buildActivity.
		Activity_Map.SubCategory = "30:31:32:40:42:41:39:33:38"; // as Home's navigation button sets it
		Activity_Map.SubChildCategory = "";
		Activity_Map map = Robolectric.buildActivity(Activity_Map.class).setup().get();
		// Shops load only after a position is known, so the fix comes after setup, and the camera
		// is later checked against this latitude.
		fix(13.7456, 100.5341);
		GoogleMap g = map(map);
		waitFor(() -> g.getMarkers().size() > 0);

		Marker shop = marker(g, "Siam Coffee Roasters");
		Marker mood = marker(g, "Malee");
		assertEquals("I'm happy", mood.getSnippet());
		marker(g, "Kenji");
		Marker member = marker(g, "Secret Garden Cafe");
		assertEquals(13.7456, g.getCameraTarget().latitude, 1e-9);

		g.performInfoWindowClick(shop);
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by the click just before it.
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDetail_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("Shop_ID"));
		g.performInfoWindowClick(member);
		next = shadowOf(map).getNextStartedActivity();
		assertEquals(Acitivity_Detail_Shop_Member.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("Shop_ID"));
		// A mood marker opens nothing, which is why the next started activity is null here.
		g.performInfoWindowClick(mood);
		assertEquals(null, shadowOf(map).getNextStartedActivity());

		// With the feelings filter the mood markers stay on the map and no shop marker remains.
		map.findViewById(R.id.layout3).performClick(); // feelings only
		marker(g, "Malee");
		for (Marker m : g.getMarkers()) assertFalse(m.getTitle().equals("Siam Coffee Roasters"));

		map.findViewById(R.id.layout2).performClick(); // shops only: each shop's second marker opens it
		// Unlike marker(), this loop keeps the last marker with the title, which in the shops-only
		// view is the one that opens the shop.
		for (Marker m : g.getMarkers()) if (m.getTitle().equals("Secret Garden Cafe")) member = m;
		g.performInfoWindowClick(member);
		next = shadowOf(map).getNextStartedActivity();
		assertEquals(Acitivity_Detail_Shop_Member.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("Shop_ID"));
	}

	@Test
	public void beforeTheFirstFixTheMapTakesTapsAndWaitsForOneFix() {
		signIn("1");
		Activity_Map.SubCategory = "30:31:32:40:42:41:39:33:38";
		Activity_Map.SubChildCategory = "";
		// Null saved coordinates make the screen start with no position to centre on or search
		// from.
		Activity_Map.Lat_Me = null; // the app's first start
		Activity_Map.Lon_Me = null;
		ActivityController<Activity_Map> c = Robolectric.buildActivity(Activity_Map.class).setup();
		Activity_Map map = c.get();
		// Both taps come before any fix, so they must neither crash nor need a position.
		map.findViewById(R.id.img_icon1).performClick(); // my location: nothing to centre on yet
		map.findViewById(R.id.layout2).performClick(); // shops only
		// Pausing and resuming registers for updates again; the HashSet counts distinct listener
		// objects, so the assertion shows the screen still has a single listener and not one per
		// resume.
		c.pause().resume();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, new HashSet<>(shadowOf(lm).getLocationUpdateListeners()).size());
		// While it waits for the first fix exactly one dialog is showing.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());

		fix(13.7456, 100.5341);
		GoogleMap g = map(map);
		// The single fix both closes the waiting dialog and loads the shops, and the shops-only
		// choice made before it still leaves shop 1 able to open its detail.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Marker shop = null;
		for (Marker m : g.getMarkers()) if (m.getTitle().equals("Siam Coffee Roasters")) shop = m;
		g.performInfoWindowClick(shop);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDetail_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("Shop_ID"));
	}

	@Test
	public void aFailedLoadIsToldAndLoadsAgainOnResume() {
		signIn("1");
		Activity_Map.SubCategory = "30:31:32:40:42:41:39:33:38";
		Activity_Map.SubChildCategory = "";
		// The operation name is written exactly as the service fake knows it; the finally block
		// brings it back up even if the wait fails.
		service.down.add("ShopSeach");
		ActivityController<Activity_Map> c;
		try {
			c = Robolectric.buildActivity(Activity_Map.class).setup();
			fix(13.7456, 100.5341);
			waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			service.down.remove("ShopSeach");
		}
		GoogleMap g = map(c.get());
		// After the failed search the map stays empty.
		assertTrue(g.getMarkers().isEmpty());
		// Resuming does not load by itself; a fresh fix after the resume is what makes the search
		// run again, now with the service up.
		c.pause().resume();
		fix(13.7456, 100.5341);
		waitFor(() -> !g.getMarkers().isEmpty());
		marker(g, "Siam Coffee Roasters");
	}

	@Test
	public void withGpsOffTheMapAsksToTurnOnLocationAndLoadsNothing() {
		signIn("1");
		// The GPS provider is switched off before the screen is built, so the check happens on
		// creation.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity_Map map = Robolectric.buildActivity(Activity_Map.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AndroidApp.txt_enabal_location, shadowOf(ask).getMessage().toString());
		// The positive button sends the user to the system location settings.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForStarted(map).getAction());
		fix(13.7456, 100.5341);
		// Idling the main looper runs any work the fix queued, so the empty-map check below cannot
		// pass only because loading has not happened yet.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(map(map).getMarkers().isEmpty());
	}

	@Test
	public void addShopAtMyPositionWithCategoryAndOpenIt() {
		signIn("1");
		Activity_Map map = Robolectric.buildActivity(Activity_Map.class).setup().get();
		fix(13.7300, 100.5400);
		// The wait compares boxed doubles, so it passes only once the static Lat_Me holds exactly
		// 13.73, the fix's latitude.
		waitFor(() -> Double.valueOf(13.73).equals(Activity_Map.Lat_Me));
		map.findViewById(R.id.img_icon3).performClick();
		Intent i = shadowOf(map).getNextStartedActivity();
		// The position is passed on as text of the stored double, so 13.7300 arrives as "13.73".
		assertEquals("13.73", i.getStringExtra("Lat_Me"));
		Activity_AddShop add = launch(i);
		Spinner cats = add.findViewById(R.id.sp_category);
		waitFor(() -> cats.getAdapter() != null);
		// The category spinner is searched by label because its order comes from the service, not
		// from the test.
		int thai = 0;
		while (!cats.getAdapter().getItem(thai).toString().equals("Thai food")) thai++;
		cats.setSelection(thai);
		((EditText) add.findViewById(R.id.edt_shopName)).setText("Som Tam Stall");
		add.findViewById(R.id.btn_Add_shop).performClick();

		// ProgressDialog is itself an AlertDialog, so the wait skips it and stops only at the
		// result message shown after saving.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Som Tam Stall was added. Thank you!", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The newest row of the shopmem table is taken as the one this save added.
		Map<String, String> row = service.rows("shopmem").get(service.rows("shopmem").size() - 1);
		assertEquals("Som Tam Stall", row.get("ShopMem_Name"));
		assertEquals("1", row.get("Mem_ID"));
		assertEquals("14", row.get("Cat_ID"));
		assertEquals("13.73", row.get("ShopMem_Lat"));
		// The add-shop screen has its own map, where the new shop appears with its category label
		// as snippet.
		Marker added = marker(map(add), "Som Tam Stall");
		assertEquals("Thai food", added.getSnippet());
		map(add).performInfoWindowClick(added);
		Intent detail = shadowOf(add).getNextStartedActivity();
		assertEquals(Acitivity_Detail_Shop_Member.class.getName(), detail.getComponent().getClassName());
		// The detail screen is opened with the id the service gave the new row.
		assertEquals(row.get("ShopMem_ID"), detail.getStringExtra("Shop_ID"));
	}

	@Test
	public void emptyShopNameIsRefused() {
		signIn("1");
		Intent i = new Intent(app(), Activity_AddShop.class);
		i.putExtra("Lat_Me", "13.7300");
		i.putExtra("Lon_Me", "100.5400");
		Activity_AddShop add = launch(i);
		Spinner cats = add.findViewById(R.id.sp_category);
		waitFor(() -> cats.getAdapter() != null);
		int before = service.rows("shopmem").size();
		add.findViewById(R.id.btn_Add_shop).performClick();
		// Whatever alert is latest right after the click must go away without a newer one taking
		// its place, and nothing is saved.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, service.rows("shopmem").size());
		assertTrue(map(add).getMarkers().isEmpty());
	}

	@Test
	public void addShopWithoutCategoriesSaysSoAndStaysOpen() {
		signIn("1");
		// With the category list failing, the spinner still gets an adapter, but with no items.
		service.down.add("AllShopSubCategory");
		try {
			Intent i = new Intent(app(), Activity_AddShop.class);
			i.putExtra("Lat_Me", "13.7300");
			i.putExtra("Lon_Me", "100.5400");
			Activity_AddShop add = launch(i);
			Spinner cats = add.findViewById(R.id.sp_category);
			waitFor(() -> cats.getAdapter() != null);
			assertEquals(0, cats.getAdapter().getCount());
			// The loading dialog is closed and the screen stays open with the error toast.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("AllShopSubCategory");
		}
	}

	@Test
	public void routeFromMeToTheShopIsDrawn() {
		Intent i = new Intent(app(), Activity_Map_Route.class); // as the shop detail's route button puts it
		i.putExtra("Name", "Thai Noodle House");
		i.putExtra("ShopLat", "13.7292");
		i.putExtra("ShopLon", "100.536");
		// Leaving the route screen before any fix must not leave a location listener registered.
		Robolectric.buildActivity(Activity_Map_Route.class, i).setup().pause().stop().destroy(); // left before a fix
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Activity_Map_Route route = launch(i);
		fix(13.7456, 100.5341);
		GoogleMap g = map(route);
		waitFor(() -> !g.getPolylines().isEmpty());
		assertEquals("Thai Noodle House", g.getMarkers().get(0).getTitle());
		List<LatLng> pts = g.getPolylines().get(0).getPoints();
		// More than two points shows a route with turns, not a straight segment from the fix to
		// the shop.
		assertTrue(pts.size() > 2);
		// The route starts at the fix and ends at the shop's coordinates from the intent, each
		// within 1e-5 degrees.
		assertEquals(13.7456, pts.get(0).latitude, 1e-5);
		assertEquals(100.5341, pts.get(0).longitude, 1e-5);
		assertEquals(13.7292, pts.get(pts.size() - 1).latitude, 1e-5);
		assertEquals(100.536, pts.get(pts.size() - 1).longitude, 1e-5);
	}
}
