package com.ixrator.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.main.Activity_SendPhoneNumber2;
import com.ixrator.main.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: booking a table, my bookings, a booking's detail and cancelling it. */
@Config(qualifiers = "w360dp-h1000dp")
public class BookingTest extends AppTestCase {
	/**
	 * The id of the member signed in before each test; seeded bookings are made under it.
	 */
	String me;

	@Before
	public void signIn() {
		me = signInNewMember();
	}

	/** The booking form as the shop detail, My room and the coupon list open it, with the profile and branches loaded. */
	static Activity_BookingAdd bookingForm(String shop, String name) {
		Intent i = new Intent(app(), Activity_BookingAdd.class);
		i.putExtra("paramShopID", shop);
		i.putExtra("paramShopName", name);
		Activity_BookingAdd add = Robolectric.buildActivity(Activity_BookingAdd.class, i).setup().get();
		// The form hides frameLoading once its profile and branch loads finish, so its fields are
		// filled when this returns.
		waitFor(() -> add.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
		return add;
	}

	/** Taps a field and picks the entry of its context menu. */
	static void choose(View field, String entry) {
		field.performClick();
		// The field's context menu shows as an AlertDialog whose list items are MenuItems; the
		// entry is matched by its exact title.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(entry)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		// A title that is not offered ends the test here.
		fail(entry + " is not offered");
	}

	/** A booking of mine at a shop, with the shop's answer, as the service keeps it. */
	Map<String, String> booking(String shop, String day, String status) {
		int id = 0;
		// The new Book_ID is one above the largest present, so seeded rows never collide: with ids
		// 3 and 7 present it is 8, and with no rows it is 1.
		for (Map<String, String> r : rows("booking")) id = Math.max(id, Integer.parseInt(r.get("Book_ID")));
		Map<String, String> b = new LinkedHashMap<>();
		// The fixed fields are 18:30, 3 people and "Birthday dinner", and the status comes from
		// the caller. Deleted starts at "0"; deleting from the list sets it to "1".
		String[] kv = { "Book_ID", String.valueOf(id + 1), "Mem_ID", me, "Shop_ID", shop, "Book_Date", day,
				"Book_Time", "18:30", "Book_Reserve", "3", "Book_MsgToShop", "Birthday dinner", "Book_Inquiry", "", "ShopConfirmStatus_ID", status,
				"Mem_Username", "Somchai", "Mem_Mobile", "66812345678", "Mem_Email", "member" + me + "@example.com", "Deleted", "0" };
		for (int i = 0; i < kv.length; i += 2) b.put(kv[i], kv[i + 1]);
		service.rows("booking").add(b);
		return b;
	}

	/** My bookings, opened from My room, with its rows shown. */
	static ActivityController<Activity_BookingList> myBookings(int rows) {
		ActivityController<Activity_BookingList> c = Robolectric.buildActivity(Activity_BookingList.class, new Intent(app(), Activity_BookingList.class)).setup();
		ListView list = c.get().findViewById(R.id.listView1);
		// Waits for an adapter and exactly the expected number of row views, so callers get rows
		// that are laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
		return c;
	}

	@Test
	public void bookingATableGoesThroughThePreviewToMyBookings() {
		Activity_BookingAdd add = bookingForm("6", "Tokyo Sushi Bar");
		// The form is prefilled from the member profile, which the copy of member 1 gives the name
		// and phone and this test's own e-mail.
		assertEquals("Somchai", ((EditText) add.findViewById(R.id.edt_name)).getText().toString());
		assertEquals("member" + me + "@example.com", ((EditText) add.findViewById(R.id.edt_email)).getText().toString());
		assertEquals("66812345678", ((EditText) add.findViewById(R.id.edt_telephone)).getText().toString());

		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// The date menu titles tomorrow in the "EE dd/MM/yyyy" form for this English locale, so
		// the entry is formatted the same way in order to match.
		String day = new SimpleDateFormat("EE dd/MM/yyyy", new Locale("en", "EN", "EN")).format(Date.from(tomorrow.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		choose(add.findViewById(R.id.edt_date), day);
		choose(add.findViewById(R.id.edt_time), "19:00");
		choose(add.findViewById(R.id.edt_person), "4");
		choose(add.findViewById(R.id.edt_shopBranch), "Tokyo Sushi Bar Thonglor");
		add.findViewById(R.id.edt_telephone).performClick(); // a new phone number, confirmed by SMS on the phone screens
		Intent phone = shadowOf(add).getNextStartedActivity();
		assertEquals(Activity_SendPhoneNumber2.class.getName(), phone.getComponent().getClassName());
		// The phone screen receives the country code "66"; the result below returns a new dashed
		// number with that code.
		assertEquals("66", phone.getStringExtra("paramPhoneCode"));
		shadowOf(add).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("Phone_number", "089-555-0142").putExtra("Code", "66"));
		((EditText) add.findViewById(R.id.edt_name)).setText("Somchai K.");
		((EditText) add.findViewById(R.id.edt_Inquiry)).setText("Window seat, please");
		add.findViewById(R.id.btn_save).performClick();

		// Save only opens the preview, and nothing is sent yet; launch builds the preview from
		// that intent.
		Activity_BookingPreview preview = launch(shadowOf(add).getNextStartedActivity());
		View screen = preview.getWindow().getDecorView();
		// The preview names the shop with the chosen branch in brackets.
		assertEquals("Tokyo Sushi Bar (Tokyo Sushi Bar Thonglor)", text(screen, R.id.txt_shopname));
		assertEquals(Arrays.asList(day, "19:00", "4", "Somchai K.", "089-555-0142", "Window seat, please"), Arrays.asList(text(screen, R.id.txt_date),
				text(screen, R.id.txt_time), text(screen, R.id.txt_person), text(screen, R.id.txt_name), text(screen, R.id.txt_telephone), text(screen, R.id.txt_Inquiry)));
		preview.findViewById(R.id.btn_confirm).performClick();
		// Confirming sends the booking in the background, and the success popup appears once the
		// service answers.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		View done = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(AndroidApp.txt_bookingSuccess, text(done, R.id.txt_warn1));

		Map<String, String> b = rows("booking", "Mem_ID", me).get(0);
		// The stored booking's Shop_ID is 7, the chosen branch rather than shop 6, with the date
		// in ISO form and the phone as typed, dashes included.
		assertEquals(Arrays.asList("7", tomorrow.toString(), "19:00", "4", "Window seat, please", "Somchai K.", "089-555-0142"),
				Arrays.asList(b.get("Shop_ID"), b.get("Book_Date"), b.get("Book_Time"), b.get("Book_Reserve"), b.get("Book_MsgToShop"), b.get("Mem_Username"), b.get("Mem_Mobile")));
		assertEquals("Somchai K.", service.member(me).get("Mem_Username")); // the profile keeps the entered name and phone
		// The profile's mobile is the code followed by the number's digits without the leading
		// zero: 66 + 895550142.
		assertEquals("66895550142", service.member(me).get("Mem_Mobile"));

		done.findViewById(R.id.btn_ok).performClick();
		Intent list = shadowOf(preview).getNextStartedActivity();
		assertEquals(Activity_BookingList.class.getName(), list.getComponent().getClassName());
		Activity_BookingList bookings = launch(list);
		ListView rows = bookings.findViewById(R.id.listView1);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("Tokyo Sushi Bar Thonglor", text(rows.getChildAt(0), R.id.txt_ShopName));
		// The list writes the date as dd/MM/yyyy.
		assertEquals(String.format("%02d/%02d/%d", tomorrow.getDayOfMonth(), tomorrow.getMonthValue(), tomorrow.getYear()), text(rows.getChildAt(0), R.id.txt_date));
		assertEquals("Waiting for confirmation", text(rows.getChildAt(0), R.id.txt_status));
		assertEquals(View.GONE, bookings.findViewById(R.id.btn_menu).getVisibility()); // the last step: Menu leads home
		// isFinalStep is static, so it is reset here to keep it from carrying into later tests in
		// this JVM.
		Activity_BookingList.isFinalStep = false;
	}

	@Test
	public void theFormRefusesAMissingFieldAndAMissingBranch() {
		Activity_BookingAdd add = bookingForm("6", "Tokyo Sushi Bar");
		((EditText) add.findViewById(R.id.edt_email)).setText("");
		add.findViewById(R.id.btn_save).performClick();
		// An emptied e-mail is reported by a toast that names the field, and no screen is started.
		assertEquals(AndroidApp.txt_please_insert + " " + AndroidApp.txt_profile_email, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		((EditText) add.findViewById(R.id.edt_email)).setText("somchai@example.com");
		add.findViewById(R.id.btn_save).performClick(); // shop 6 has two branches and none is chosen
		// Once the e-mail is back, the missing branch is the next field refused.
		assertEquals("Select Branch", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void myBookingsShowTheirStatusAndOneIsDeleted() {
		// Shop 5 is Thai Noodle House, with status 2, and shop 13 is Riverside Boutique Hotel,
		// with status 1.
		Map<String, String> first = booking("5", "2027-01-05", "2");
		booking("13", "2027-01-20", "1");
		ActivityController<Activity_BookingList> c = myBookings(2);
		ListView list = c.get().findViewById(R.id.listView1);
		assertEquals(Arrays.asList("Riverside Boutique Hotel", "Thai Noodle House"), column(list, R.id.txt_ShopName));
		assertEquals(Arrays.asList("Waiting for confirmation", "Confirmed"), column(list, R.id.txt_status));
		// Rows come with the later date first, so shop 13's booking leads; status 1 reads "Waiting
		// for confirmation" and status 2 reads "Confirmed".
		assertEquals(Arrays.asList("20/01/2027", "05/01/2027"), column(list, R.id.txt_date));
		// The confirmed row, at index 1, shows the green status icon.
		assertEquals(R.drawable.ic_status_green, shadowOf(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());

		list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		AlertDialog ask = shownAlert();
		assertEquals(AndroidApp.txt_DeleteBooking, text(ask.getWindow().getDecorView(), R.id.txt1));
		synchronized (service) { // the service answers once the delete has started
			// Pressing Yes and idling the looper inside the lock starts the delete while its
			// answer is held back.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits up to a second, without idling the main looper, for the adapter to stop counting
		// two rows before the relayout below.
		long end = System.currentTimeMillis() + 1000;
		while (list.getAdapter().getCount() == 2 && System.currentTimeMillis() < end) Thread.yield();
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1); // the list is laid out again meanwhile
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Riverside Boutique Hotel", text(list.getChildAt(0), R.id.txt_ShopName));
		// Deleting marks the seeded row with Deleted "1" instead of removing it.
		assertEquals("1", first.get("Deleted"));
	}

	@Test
	public void myBookingsThatCannotLoadSaySoAndAPauseWhileLoadingLeavesNoDialog() {
		// A call named in service.down fails, so the list's load reports a connection error in a
		// toast.
		service.down.add("Booking_List");
		try {
			Robolectric.buildActivity(Activity_BookingList.class, new Intent(app(), Activity_BookingList.class)).setup();
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Removed in finally, so a failed assertion still leaves the call working for later
			// tests.
			service.down.remove("Booking_List");
		}

		booking("5", "2027-03-01", "1");
		ActivityController<Activity_BookingList> c;
		synchronized (service) { // the first load is still waiting for its answer
			c = Robolectric.buildActivity(Activity_BookingList.class, new Intent(app(), Activity_BookingList.class)).setup();
			// Pausing and resuming while the first load is held back must leave no dialog showing
			// once the rows arrive, which the loop below checks.
			c.pause().resume();
		}
		ListView list = c.get().findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 1);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void aLaterDayStaysWhenTheDateMenuClosesWithoutAChoice() {
		Activity_BookingAdd add = bookingForm("6", "Tokyo Sushi Bar");
		LocalDate later = LocalDate.now().plusDays(3);
		String day = new SimpleDateFormat("EE dd/MM/yyyy", new Locale("en", "EN", "EN")).format(Date.from(later.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		choose(add.findViewById(R.id.edt_date), day);
		add.findViewById(R.id.edt_date).performClick();
		// Cancelling the menu without a choice must keep the date picked before.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(day, ((EditText) add.findViewById(R.id.edt_date)).getText().toString());
	}

	@Test
	public void theFormSaysWhenItsDataCannotLoadAndLoadsAgainOnReturn() {
		Intent i = new Intent(app(), Activity_BookingAdd.class);
		i.putExtra("paramShopID", "5");
		i.putExtra("paramShopName", "Thai Noodle House");
		ActivityController<Activity_BookingAdd> c;
		// With the profile call down, the form still finishes loading but says it cannot get the
		// user data.
		service.down.add("MemberProfile");
		try {
			c = Robolectric.buildActivity(Activity_BookingAdd.class, i).setup();
			waitFor(() -> c.get().findViewById(R.id.frameLoading).getVisibility() == View.GONE);
			assertEquals("Cannot get user data. ", ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("MemberProfile");
		}
		EditText branch = c.get().findViewById(R.id.edt_shopBranch);
		// With the branch list down, returning to the form shows a connection error and leaves the
		// branch field empty.
		service.down.add("ShopBranch_List");
		try {
			c.pause().resume();
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", branch.getText().toString());
		} finally {
			service.down.remove("ShopBranch_List");
		}
		c.pause().resume(); // back on the form, e.g. from the shop's detail
		// Once the branch list loads, the field shows "Thai Noodle House" for shop 5 without a
		// choice being made.
		waitFor(() -> branch.getText().toString().equals("Thai Noodle House"));
	}

	@Test
	public void aBookingIsCancelledFromItsDetail() {
		Map<String, String> b = booking("5", "2027-02-14", "1");
		ActivityController<Activity_BookingList> c = myBookings(1);
		ListView list = c.get().findViewById(R.id.listView1);
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// Pausing the list stands for leaving it for the detail, so the resume below makes it load
		// again.
		c.pause();
		Activity_BookingDetail detail = launch(intent);
		View screen = detail.getWindow().getDecorView();
		assertEquals(Arrays.asList("Thai Noodle House", "14/02/2027", "18:30", "3", "Waiting for confirmation", "Birthday dinner", "022001005"),
				Arrays.asList(text(screen, R.id.txt_shopname), text(screen, R.id.txt_date), text(screen, R.id.txt_time), text(screen, R.id.txt_person),
						text(screen, R.id.txt_status), text(screen, R.id.txt_inquiry), text(screen, R.id.txt_shopphone)));

		detail.findViewById(R.id.btn_cancel).performClick();
		View ask = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(AndroidApp.txt_title_CancelBooking, text(ask, R.id.txt_warn1));
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming the cancel sends it, and the detail finishes once the service has answered.
		waitFor(detail::isFinishing);
		// A cancellation is stored as ShopConfirmStatus_ID 4, which the list then shows as
		// "Cancelled".
		assertEquals("4", b.get("ShopConfirmStatus_ID"));

		c.resume(); // back on my bookings, which loads again
		waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.txt_status).equals("Cancelled"));
		list.getChildAt(0).performClick();
		Activity_BookingDetail cancelled = launch(shadowOf(c.get()).getNextStartedActivity());
		assertEquals(View.GONE, cancelled.findViewById(R.id.btn_cancel).getVisibility()); // a cancelled booking can't be cancelled again
	}
}
