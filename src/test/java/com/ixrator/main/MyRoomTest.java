/*
 * Tests cover My room, a shop's coupon list, coupon detail, the slot offer, the stamp card and the
 * home badge, all against the service fake of AppTestCase. Before each test a new member signs in,
 * and card() writes that member's stamp card row straight into the service's card table, so points
 * and the card's start date are set without scanning. Expected row counts are read from the
 * service tables instead of being fixed: openCoupons waits for shop 1's coupons less those this
 * member has used. Three operations are taken down one at a time with service.down to check the
 * error toasts, each put back in a finally block.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.booking.Activity_BookingList;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, jobs 1-5 and 7: my room, a shop's coupons and points, the slot, using a coupon, the stamp card, the badge. */
@Config(qualifiers = "w360dp-h1000dp") // tall enough for all of a shop's coupons
public class MyRoomTest extends AppTestCase {
	/**
	 * Id of the member signed in before each test; the card, used and otp helpers filter on it.
	 */
	String me;

	@Before
	public void signIn() {
		me = signInNewMember();
	}

	/** Points on my stamp card at a shop, as scans leave them in the service. */
	void card(String shop, int points, LocalDate start) {
		// One card row per call; calling twice for the same shop leaves two rows, and myCard reads
		// only the first.
		Map<String, String> c = new LinkedHashMap<>();
		c.put("Mem_ID", me);
		c.put("Shop_ID", shop);
		c.put("Point", String.valueOf(points));
		c.put("Start", start.toString());
		service.rows("card").add(c);
	}

	Map<String, String> myCard(String shop) {
		// Throws if the member has no card at the shop, since get(0) is taken on the matching
		// rows.
		return rows("card", "Mem_ID", me, "Shop_ID", shop).get(0);
	}

	static void waitForRows(AdapterView<?> list, int n) {
		// The child count is checked as well as the adapter count because rows are laid out after
		// the adapter is set, and tests click children right after this wait.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n);
	}

	/** Shop 1's coupons, opened as My room opens them. */
	static ActivityController<Activity_Select_Coupon> startCoupons() {
		// The extras are those My room puts in when its shop 1 row is tapped, checked in
		// myRoomListsMyShopsAndOpensCouponsAndBookings.
		Intent i = new Intent(app(), Activity_Select_Coupon.class);
		i.putExtra("Shop_ID", "1");
		i.putExtra("Shop_Name", "Siam Coffee Roasters");
		i.putExtra("Shop_Reserve", "1");
		return Robolectric.buildActivity(Activity_Select_Coupon.class, i).setup();
	}

	/** Shop 1's coupons, once listed. */
	ActivityController<Activity_Select_Coupon> openCoupons() {
		ActivityController<Activity_Select_Coupon> c = startCoupons();
		// Expected rows are shop 1's coupons minus the ones this member used; for example, four
		// coupons with one used give three rows.
		waitForRows(c.get().findViewById(R.id.PhoneImageGrid), rows("coupon", "Shop_ID", "1").size() - usedAtShop1());
		return c;
	}

	int usedAtShop1() {
		return rows("used", "Mem_ID", me, "Shop_ID", "1").size();
	}

	@Test
	public void myRoomListsMyShopsAndOpensCouponsAndBookings() throws Exception {
		// Six points at shop 1 and a booking at shop 6 make two shops for My room, the second with
		// no card and so no points text.
		card("1", 6, LocalDate.now());
		new Soap_Webservice().Booking_Add_Transaction(me, "6", LocalDate.now().plusDays(1).toString(), "19:00", "2", "", "Somchai", "a@example.com", "66812345678");
		// Cleared before the screen is built, so the later wait on img_profile can only pass once
		// this run sets the picture.
		AndroidApp.bmProfile = null;
		Activity_MyRoom room = Robolectric.buildActivity(Activity_MyRoom.class, new Intent(app(), Activity_MyRoom.class)).setup().get();
		GridView grid = room.findViewById(R.id.PhoneImageGrid);
		waitForRows(grid, 2);

		assertEquals("My shop list 2 Shops", text(room.getWindow().getDecorView(), R.id.txt_title));
		assertEquals(Arrays.asList("Siam Coffee Roasters", "Tokyo Sushi Bar"), column(grid, R.id.txt_shopName));
		assertEquals(Arrays.asList("6 Points", ""), column(grid, R.id.txt_shopPoint));
		assertEquals(Arrays.asList("Booking", "Booking"), column(grid, R.id.txt_type1));
		waitFor(() -> ((ImageView) room.findViewById(R.id.img_profile)).getDrawable() != null);

		// Shop 1's row opens its coupons, while shop 6's row opens a booking form with that shop's
		// id and name.
		grid.getChildAt(0).performClick();
		Intent coupons = shadowOf(room).getNextStartedActivity();
		assertEquals(Activity_Select_Coupon.class.getName(), coupons.getComponent().getClassName());
		assertEquals("1", coupons.getStringExtra("Shop_ID"));
		assertEquals("Siam Coffee Roasters", coupons.getStringExtra("Shop_Name"));
		assertEquals("1", coupons.getStringExtra("Shop_Reserve"));
		grid.getChildAt(1).performClick();
		Intent book = shadowOf(room).getNextStartedActivity();
		assertEquals(Activity_BookingAdd.class.getName(), book.getComponent().getClassName());
		assertEquals("6", book.getStringExtra("paramShopID"));
		assertEquals("Tokyo Sushi Bar", book.getStringExtra("paramShopName"));
		room.findViewById(R.id.btn_bookinglist).performClick();
		assertEquals(Activity_BookingList.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void couponsShowMyPointsAndOpenOnlyAffordableOnes() {
		// Four points are enough for the free first coupon but not for the second, which needs
		// five.
		card("1", 4, LocalDate.now());
		Activity_Select_Coupon coupons = openCoupons().get();
		ListView list = coupons.findViewById(R.id.PhoneImageGrid);

		assertEquals("4 Points", text(coupons.getWindow().getDecorView(), R.id.txt_point));
		assertEquals(Arrays.asList("Free cookie", "Free espresso", "Free latte card", "10% off pastries"), column(list, R.id.txt_title));
		assertEquals(Arrays.asList("Free", "Use 5 points"), column(list, R.id.txt_mark).subList(0, 2));
		// A coupon the member cannot afford is greyed, and tapping it starts nothing.
		assertEquals(Color.GRAY, ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getCurrentTextColor());
		list.getChildAt(1).performClick(); // 5 points needed, 4 held
		assertNull(shadowOf(coupons).getNextStartedActivity());

		// Cleared first so assertSame proves this tap set the bitmap the detail screen shows.
		Acitivity_Detail_Coupon.Bm = null;
		list.getChildAt(0).performClick();
		assertSame(picture(list.getChildAt(0).findViewById(0)), Acitivity_Detail_Coupon.Bm); // thumbImage has the row's position as id
		Intent detail = shadowOf(coupons).getNextStartedActivity();
		assertEquals(Acitivity_Detail_Coupon.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("Coupon_ID"));
		assertEquals("1", detail.getStringExtra("Shop_ID"));
		assertEquals("Free cookie", detail.getStringExtra("Coupon_Name"));
		assertEquals("A free cookie with any drink.", detail.getStringExtra("Coupon_Desc"));
		// The picture URL points at the local test server.
		assertTrue(detail.getStringExtra("Coupon_UrlImage").startsWith("http://127.0.0.1:"));
	}

	/**
	 * Returns the bitmap an ImageView shows; it fails with ClassCastException if that drawable is
	 * not a BitmapDrawable.
	 */
	static android.graphics.Bitmap picture(View image) {
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	@Test
	public void aCardCouponHandsItsOwnPictureToTheDetail() {
		// Ten points make every coupon affordable, so the third row, a card coupon, can be opened.
		card("1", 10, LocalDate.now());
		Activity_Select_Coupon coupons = openCoupons().get();
		ListView list = coupons.findViewById(R.id.PhoneImageGrid);
		assertEquals("Free latte card", text(list.getChildAt(2), R.id.txt_title));
		list.getChildAt(2).performClick();
		// A card coupon passes the picture from its coupon_card view, not from the row thumbnail.
		assertSame(picture(list.getChildAt(2).findViewById(R.id.coupon_card)), Acitivity_Detail_Coupon.Bm);
		assertEquals("3", shadowOf(coupons).getNextStartedActivity().getStringExtra("Coupon_ID"));
	}

	/**
	 * Toast shown by each screen here when a service call fails.
	 */
	static final String DOWN = "Error. Cannot connect server. Please try again later";

	@Test
	public void myRoomAndCouponsSaySoWhenTheServiceIsDown() {
		card("1", 4, LocalDate.now());
		service.down.add("GetMemberShopList");
		try {
			Activity_MyRoom room = Robolectric.buildActivity(Activity_MyRoom.class, new Intent(app(), Activity_MyRoom.class)).setup().get();
			// The loading frame is hidden once the failed call returns, so waiting for it is
			// enough before reading the toast.
			waitFor(() -> room.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("GetMemberShopList");
		}

		service.down.add("MemberPoint");
		try {
			Activity_Select_Coupon coupons = startCoupons().get();
			waitFor(() -> coupons.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("MemberPoint");
		}

		service.down.add("StampCardInfo");
		try {
			Activity_Select_Coupon coupons = startCoupons().get();
			ListView list = coupons.findViewById(R.id.PhoneImageGrid);
			// With only the stamp card call failing the four coupons still list and the loading
			// frame is hidden.
			waitForRows(list, 4); // the coupons still show
			assertEquals(View.GONE, coupons.findViewById(R.id.frameLoading).getVisibility());
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("StampCardInfo");
		}
	}

	@Test
	public void leavingTheStampCardWhileItsRenewalIsSentIsNoCrash() {
		// A start date 100 days back makes the card expired, so opening the stamp card shows the
		// renewal warning.
		card("1", 7, LocalDate.now().minusDays(100));
		Intent i = new Intent(app(), Activity_List_Stamp.class);
		i.putExtra("Shop_ID", "1");
		i.putExtra("Shop_Name", "Siam Coffee Roasters");
		i.putExtra("Shop_Reserve", "1");
		ActivityController<Activity_List_Stamp> c = Robolectric.buildActivity(Activity_List_Stamp.class, i).setup();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
		// Pausing straight after OK leaves the screen while the renewal is still being sent; the
		// screen must still finish and the points must still reset.
		c.pause();
		waitFor(c.get()::isFinishing);
		assertEquals("0", myCard("1").get("Point"));
	}

	@Test
	public void expiredStampCardIsRenewedAfterTheWarning() {
		card("1", 7, LocalDate.now().minusDays(100));
		Activity_Select_Coupon coupons = startCoupons().get();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertTrue(text(popup, R.id.textView1).startsWith("Your stamp card expired"));

		popup.findViewById(R.id.btn_ok).performClick();
		waitFor(coupons::isFinishing);
		// After renewal the card's points go to 0 and its start date moves to today.
		assertEquals("0", myCard("1").get("Point"));
		assertEquals(LocalDate.now().toString(), myCard("1").get("Start"));
	}

	@Test
	public void slotPlayShowsTheVideoAndAddsAPoint() {
		card("1", 4, LocalDate.now());
		ActivityController<Activity_Select_Coupon> c = openCoupons();
		// Once the coupons are listed a popup offers the slot game, with the play label on its
		// button.
		PopupWindow offer = shadowOf(app()).getLatestPopupWindow();
		assertTrue(offer.isShowing());
		assertEquals(AndroidApp.txt_PlayGame1, text(offer.getContentView(), R.id.txt_warn1));
		assertEquals(AndroidApp.txt_play, text(offer.getContentView(), R.id.btn_use));

		offer.getContentView().findViewById(R.id.btn_use).performClick();
		Intent video = waitForStarted(c.get());
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertTrue(video.getDataString().endsWith("/videos/slot_1.mp4"));
		// Playing opens the slot video with an ACTION_VIEW intent and adds one point at once: 4
		// becomes 5.
		assertEquals("5", myCard("1").get("Point"));

		ListView list = c.get().findViewById(R.id.PhoneImageGrid);
		Object before = list.getAdapter();
		// The adapter is compared by identity, so the wait passes only after the resume has built
		// a new adapter with the reloaded rows.
		c.pause().resume(); // back from the video: points and coupons load again
		waitFor(() -> list.getAdapter() != before && list.getChildCount() == 4);
		assertEquals("5 Points", text(c.get().getWindow().getDecorView(), R.id.txt_point));
		// At five points the five-point coupon is no longer grey.
		assertEquals(Color.BLACK, ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getCurrentTextColor());
	}

	@Test
	public void usingACouponSpendsItsPointsAndRemovesIt() {
		card("1", 6, LocalDate.now());
		ActivityController<Activity_Select_Coupon> c = openCoupons();
		ListView list = c.get().findViewById(R.id.PhoneImageGrid);
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// The coupon list is paused before the detail is launched, as when it is left behind a
		// newly started screen.
		c.pause();
		Acitivity_Detail_Coupon detail = launch(intent);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Free espresso", text(screen, R.id.txt_title));
		// The detail shows the coupon text with the shop notice added after it.
		assertEquals("One espresso of your choice.\n* Please Show this coupon to shop staff ONLY!!\"", text(screen, R.id.textView1));

		detail.findViewById(R.id.btn_use_coupon).performClick();
		View confirm = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(AndroidApp.txt_use_coupon, text(confirm, R.id.btn_use));
		confirm.findViewById(R.id.btn_use).performClick();
		AlertDialog told = shownAlert();
		assertTrue(shadowOf(told).getMessage().toString().startsWith("Coupon used: Free espresso"));
		assertEquals(1, usedAtShop1());
		// Using the five-point coupon leaves one point: 6 - 5 = 1, and one used row is recorded
		// for shop 1.
		assertEquals("1", myCard("1").get("Point"));
		told.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(detail::isFinishing);

		// On resume the list reloads without the used coupon: three rows and 1 point.
		c.resume();
		waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.txt_point).equals("1 Points") && list.getChildCount() == 3);
		assertFalse(column(list, R.id.txt_title).contains("Free espresso"));
	}

	@Test
	public void stampCardShowsStampsCouponsAndPoints() {
		card("1", 6, LocalDate.now());
		Activity_Select_Coupon coupons = openCoupons().get();
		coupons.findViewById(R.id.btn_goto_liststamp).performClick();
		Activity_List_Stamp stamps = launch(shadowOf(coupons).getNextStartedActivity());
		GridView grid = stamps.findViewById(R.id.PhoneImageGrid);
		waitFor(() -> grid.getAdapter() != null);

		List<Object> cells = new ArrayList<>();
		// Each cell's status comes from the adapter item's status value, not from the drawn views.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) cells.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("status"));
		// With six points the first six cells are filled, the fifth as a coupon reached, the next
		// three are empty and the tenth is a coupon not reached yet.
		assertEquals(Arrays.asList("stamp", "stamp", "stamp", "stamp", "coupon", "stamp", "", "", "", "coupon_not_use"), cells);
		View screen = stamps.getWindow().getDecorView();
		assertEquals("6 Points", text(screen, R.id.btn_point));
		assertEquals("4", text(screen, R.id.btn_noti));
		assertEquals("10% off all pastries on weekdays.", text(screen, R.id.txt_promo));
		assertEquals("Siam Coffee Roasters", text(screen, R.id.txt_shopname));
		assertNotNull(((ImageView) stamps.findViewById(R.id.img_Logo)).getDrawable());
	}

	@Test
	public void badgeCountsUnreadCouponsUntilTheShopIsOpened() {
		card("1", 6, LocalDate.now()); // coupons 1, 2 and 4 of shop 1 are within reach
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		// The badge is read from the last badge broadcast, so the wait ends only after home has
		// sent a count of 3.
		waitFor(() -> lastBadge() == 3);
		assertEquals("3", text(home.getWindow().getDecorView(), R.id.btn_noti));

		home.findViewById(R.id.imageView1).performClick();
		ActivityController<Activity_MyRoom> room = Robolectric.buildActivity(Activity_MyRoom.class, shadowOf(home).getNextStartedActivity()).setup();
		GridView grid = room.get().findViewById(R.id.PhoneImageGrid);
		waitForRows(grid, 1);
		assertEquals("3", text(grid.getChildAt(0), R.id.btn_noti));

		// Opening the shop's coupons counts them as read; when My room resumes the row badge is
		// hidden and a count of 0 is broadcast.
		grid.getChildAt(0).performClick();
		room.pause();
		Activity_Select_Coupon coupons = launch(shadowOf(room.get()).getNextStartedActivity());
		waitForRows(coupons.findViewById(R.id.PhoneImageGrid), 4);
		room.resume();
		waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.btn_noti).getVisibility() == View.GONE);
		assertEquals(0, lastBadge());
	}

	/**
	 * Scans every broadcast sent so far and keeps the badge_count of the last BADGE_COUNT_UPDATE;
	 * -1 means none was sent, so no wait for a real count can pass before home broadcasts.
	 */
	static int lastBadge() {
		int n = -1;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
		return n;
	}
}
