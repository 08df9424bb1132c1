/*
 * Drives the member-added shop screens in Robolectric: the member's own shop list, the shop detail
 * with its like count, comment list, map marker and route button, and the add-comment screen. Each
 * test signs a member in first. It then checks what the screens show against rows read back
 * through service.rows, so the expected counts follow the fixture data rather than fixed numbers.
 * Failure cases add a call name to service.down and remove it in a finally block, so a failed
 * assertion cannot leave that call failing for the next test.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shops that members added: my list, the detail, likes and comments. */
public class ShopMemberTest extends AppTestCase {

	/**
	 * Builds the member shop detail for one id and returns only once the comment list has an
	 * adapter. Callers can then read counts and items straight away without waiting again.
	 */
	private static ActivityController<Acitivity_Detail_Shop_Member> open(String shopMemId) {
		Intent i = new Intent(app(), Acitivity_Detail_Shop_Member.class); // as the map, my shop list and Add Shop put it
		i.putExtra("Shop_ID", shopMemId);
		ActivityController<Acitivity_Detail_Shop_Member> c = Robolectric.buildActivity(Acitivity_Detail_Shop_Member.class, i).setup();
		ListView comments = c.get().findViewById(R.id.listView1);
		waitFor(() -> comments.getAdapter() != null);
		return c;
	}

	/**
	 * Reads a view's text as a String; the cast throws ClassCastException if the id names a view
	 * that is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myShopsListsTheShopsIAddedAndOpensOne() {
		signIn("2");
		Intent i = new Intent(app(), Activity_MyShopList.class); // as the profile's "my shops" tab puts it
		i.putExtra("Mem_Id", "2");
		Activity_MyShopList a = launch(i);
		ListView list = a.findViewById(R.id.listView1);
		// The expected count is taken from the shopmem rows whose Mem_ID is 2, so adding fixture
		// shops for that member moves the title and row count together. The wait compares laid-out
		// child views, so every row of this member must fit on screen.
		long mine = service.rows("shopmem").stream().filter(r -> r.get("Mem_ID").equals("2")).count();
		waitFor(() -> list.getChildCount() == mine);
		// The tab title is the localized label followed by the count in brackets. For example,
		// three shops for member 2 give the label plus "(3)".
		assertEquals(AndroidApp.txt_Myshop + "(" + mine + ")", text(a, R.id.tab_title));
		assertEquals("Khun Dang Noodle Cart", ((TextView) list.getChildAt(0).findViewById(R.id.txt_ShopName)).getText().toString());
		list.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Acitivity_Detail_Shop_Member.class.getName(), next.getComponent().getClassName());
		// The row click passes its shop id under the same Shop_ID extra that open() puts.
		assertEquals("501", next.getStringExtra("Shop_ID"));
	}

	@Test
	public void memberShopDetailShowsNameLikesCommentsMapAndRoute() {
		signIn("1");
		Acitivity_Detail_Shop_Member a = open("501").get();
		assertEquals("Khun Dang Noodle Cart", text(a, R.id.txt_shopName));
		// The like label must equal the number of rate rows of kind shopmem for this target,
		// compared as text.
		assertEquals(String.valueOf(service.rows("rate").stream().filter(r -> r.get("Kind").equals("shopmem") && r.get("Target").equals("501")).count()), text(a, R.id.txt_rate));
		ListView comments = a.findViewById(R.id.listView1);
		int n = comments.getAdapter().getCount();
		assertEquals(service.rows("comment").stream().filter(c -> c.get("Kind").equals("shopmem") && c.get("Target").equals("501")).count(), n);
		// The fixture comment is expected at the end of the adapter, while a comment added during
		// a test shows at index 0, so new comments go to the top.
		assertEquals("Cheap and tasty.", ((Map<?, ?>) comments.getAdapter().getItem(n - 1)).get("Comment_Detail"));
		assertEquals("Kenji", ((Map<?, ?>) comments.getAdapter().getItem(n - 1)).get("Mem_Username"));
		// The latitude is a double, so it is compared with a tiny tolerance; the route intent
		// below carries the same coordinates as strings.
		assertEquals(13.744, map(a).getMarkers().get(0).getPosition().latitude, 1e-9);
		a.findViewById(R.id.btn_Route).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_Map_Route.class.getName(), route.getComponent().getClassName());
		assertEquals("Khun Dang Noodle Cart", route.getStringExtra("Name"));
		assertEquals("13.744", route.getStringExtra("ShopLat"));
		assertEquals("100.538", route.getStringExtra("ShopLon"));
	}

	@Test
	public void likeAMemberShopOnce() {
		signIn("1");
		Acitivity_Detail_Shop_Member a = open("502").get();
		String before = text(a, R.id.txt_rate);
		a.findViewById(R.id.btn_Rate).performClick();
		// The expected label is the shown count plus one, so 4 before gives "5". The second click
		// must leave it there.
		String after = String.valueOf(Integer.parseInt(before) + 1);
		waitFor(() -> text(a, R.id.txt_rate).equals(after));
		// Exactly one rate row may exist for member 1 on shop 502 after the first like.
		assertEquals(1, service.rows("rate").stream().filter(r -> r.get("Kind").equals("shopmem") && r.get("Target").equals("502") && r.get("Mem_ID").equals("1")).count());
		a.findViewById(R.id.btn_Rate).performClick();
		// Idling the main looper runs whatever the second click posted before the unchanged count
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(after, text(a, R.id.txt_rate));
		// A fresh detail reloads from the service, so this checks the stored count and not only
		// the label.
		assertEquals(after, text(open("502").get(), R.id.txt_rate));
	}

	@Test
	public void addedCommentShowsOnTheMemberShopDetail() {
		signIn("3");
		// A controller is kept here so the detail can be paused and resumed after the comment is
		// posted.
		ActivityController<Acitivity_Detail_Shop_Member> detail = open("502");
		ListView comments = detail.get().findViewById(R.id.listView1);
		int before = comments.getAdapter().getCount();
		detail.get().findViewById(R.id.btn_comment).performClick();
		Intent i = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(Activity_Add_Comment_ShopMember.class.getName(), i.getComponent().getClassName());
		Activity_Add_Comment_ShopMember add = launch(i);
		((EditText) add.findViewById(R.id.edt_comment)).setText("Great garden, quiet at noon");
		add.findViewById(R.id.btn_add_Commemt).performClick();
		// After a successful post the add-comment screen finishes itself, and the thanks toast is
		// checked after that.
		waitFor(add::isFinishing);
		assertEquals("Thank you for your comment.", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the detail mirrors coming back from the add-comment screen. The
		// list grows by one only if the detail reloads its comments on resume.
		detail.pause().resume();
		waitFor(() -> comments.getAdapter().getCount() == before + 1);
		assertEquals("Great garden, quiet at noon", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("Comment_Detail"));
		assertEquals("Kenji", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("Mem_Username"));
	}

	/**
	 * Toast text that every failed service call in these tests is expected to show.
	 */
	static final String DOWN = "Error. Cannot connect server. Please try again later";

	@Test
	public void myShopsAndMemberShopDetailSaySoWhenTheServiceIsDown() {
		signIn("2");
		service.down.add("ShopMemberList");
		try {
			Intent i = new Intent(app(), Activity_MyShopList.class);
			i.putExtra("Mem_Id", "2");
			Activity_MyShopList a = launch(i);
			// After the failed list call, the waiting dialog must close and the list must stay
			// without rows.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) a.findViewById(R.id.listView1)).getChildCount());
		} finally {
			service.down.remove("ShopMemberList");
		}

		service.down.add("ShopMemberDetail");
		try {
			Intent i = new Intent(app(), Acitivity_Detail_Shop_Member.class);
			i.putExtra("Shop_ID", "501");
			// The detail is built directly here, because open() would wait for a comment adapter
			// that a failed load never sets.
			Robolectric.buildActivity(Acitivity_Detail_Shop_Member.class, i).setup();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
		} finally {
			service.down.remove("ShopMemberDetail");
		}
	}

	@Test
	public void likeThatFailsIsNotCounted() {
		// A member from newMember has no earlier like on shop 502, so a like is allowed to change
		// the count.
		signIn(newMember().get("Mem_ID"));
		Acitivity_Detail_Shop_Member a = open("502").get();
		String before = text(a, R.id.txt_rate);
		service.down.add("AddShopMemberRate");
		try {
			a.findViewById(R.id.btn_Rate).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
			// The failed like must not move the label.
			assertEquals(before, text(a, R.id.txt_rate));
		} finally {
			service.down.remove("AddShopMemberRate");
		}
		a.findViewById(R.id.btn_Rate).performClick(); // the like can still be given
		// The retry starts from the count before the failed click, so for example 7 becomes "8".
		String after = String.valueOf(Integer.parseInt(before) + 1);
		waitFor(() -> text(a, R.id.txt_rate).equals(after));
	}
}
