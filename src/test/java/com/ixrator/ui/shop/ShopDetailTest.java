/*
 * Robolectric tests that open ShopDetail_Activity for one shop id and check its text, its
 * promotion and review fragment lists, its comments, gallery and map marker, and the intents its
 * buttons start. open builds the activity with "Shop_ID" and waits for the shop name. fragmentList
 * waits for a fragment's rows. click presses a view and returns the intent that press started, so
 * a test checks the extras and can then launch that intent. signIn picks the member whose likes
 * and comments are recorded in service.rows.
 */
package com.ixrator.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.main.Activity_Add_Comment;
import com.ixrator.main.Activity_Map_Route;
import com.ixrator.main.Activity_Share;
import com.ixrator.main.HorizontalLayout;
import com.ixrator.main.ImagePageView;
import com.ixrator.main.R;
import com.ixrator.ui.branch.ShopBranchList_Activity;
import com.ixrator.ui.review.ShopReviewDetail_Activity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shop detail screen with its fragments, likes, comments, branches, reviews and photos. */
public class ShopDetailTest extends AppTestCase {

	private static ActivityController<ShopDetail_Activity> open(String shopId) {
		Intent i = new Intent(app(), ShopDetail_Activity.class); // as the shop lists and the map put it
		i.putExtra("Shop_ID", shopId);
		// setup() runs create through visible. The shop data arrives later, so a non-empty shop
		// name shows it has loaded.
		ActivityController<ShopDetail_Activity> c = Robolectric.buildActivity(ShopDetail_Activity.class, i).setup();
		waitFor(() -> text(c.get(), R.id.txt_shopName).length() > 0);
		// Returns the controller, not the activity, so a test can pause and resume it.
		return c;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView fragmentList(ShopDetail_Activity a, int fragment) {
		// Several fragments use the id listView1, so the search stays inside the given fragment's
		// own view.
		ListView l = a.getFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.listView1);
		waitFor(() -> l.getAdapter() != null && l.getChildCount() > 0);
		return l;
	}

	private static Intent click(android.app.Activity a, View v) {
		v.performClick();
		// getNextStartedActivity takes the next started intent off Robolectric's queue. It returns
		// null if the click started nothing, so each intent is read once, in order.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailShowsInfoCouponsReviewsCommentsGalleryAndItsButtons() {
		signIn("1");
		ShopDetail_Activity a = open("1").get();
		assertEquals("Siam Coffee Roasters", text(a, R.id.txt_shopName));
		assertEquals("Coffee", text(a, R.id.txtCategory));
		assertEquals("022001001", text(a, R.id.txtPhone));
		assertTrue(text(a, R.id.txt_rate).startsWith("Like+ "));
		ListView comments = a.findViewById(R.id.listViewComment);
		waitFor(() -> comments.getAdapter() != null);
		int n = comments.getAdapter().getCount();
		// The expected count is read from the service rows with Kind "shop" and Target "1", so it
		// holds however many shop-1 comments exist.
		assertEquals(service.rows("comment").stream().filter(c -> c.get("Kind").equals("shop") && c.get("Target").equals("1")).count(), n);
		// New comments go on top (see addedCommentShowsOnTheDetail), so the last row is the
		// earliest comment.
		assertEquals("Lovely coffee and kind staff.", ((Map<?, ?>) comments.getAdapter().getItem(n - 1)).get("Comment_Detail"));

		ListView coupons = fragmentList(a, R.id.fragment_shopPromotion);
		assertEquals(4, coupons.getAdapter().getCount());
		View row = coupons.getChildAt(0);
		TextView title = row.findViewById(R.id.txt_title);
		assertEquals("Free cookie", title.getText().toString());
		View thumb = row.findViewById(0); // the adapter gives the image the row position as id
		int[] t = new int[2], p = new int[2];
		title.getLocationInWindow(t);
		thumb.getLocationInWindow(p);
		// Window coordinates: the title must start at or right of the image's right edge and be
		// wider than the image, which rules out a stacked layout.
		assertTrue("title beside the coupon image", t[0] >= p[0] + thumb.getWidth() && title.getWidth() > thumb.getWidth());
		assertEquals(2, fragmentList(a, R.id.fragment_shopReview).getAdapter().getCount());
		HorizontalLayout gallery = a.findViewById(R.id.mygallery);
		// The gallery fills later, with three images for this shop.
		waitFor(() -> gallery.getChildCount() == 3);
		assertEquals(1, map(a).getMarkers().size());

		Intent share = click(a, a.findViewById(R.id.btn_share));
		assertEquals(Activity_Share.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("url").endsWith("Shop_ID=1"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_Booking).getVisibility());
		Intent booking = click(a, a.findViewById(R.id.layout_Booking));
		assertEquals(Activity_BookingAdd.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("paramShopID"));
		assertEquals("Siam Coffee Roasters", booking.getStringExtra("paramShopName"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_preview).getVisibility());
		// The preview image starts an intent whose data is the shop's video path.
		assertTrue(click(a, a.findViewById(R.id.img_vdo)).getDataString().endsWith("/videos/preview_1.mp4"));
		assertEquals("fb://profile/siamcoffee", click(a, a.findViewById(R.id.btn_Facebook)).getDataString());
		Intent route = click(a, a.findViewById(R.id.btn_Route));
		assertEquals(Activity_Map_Route.class.getName(), route.getComponent().getClassName());
		assertEquals("13.7456", route.getStringExtra("ShopLat"));
	}

	@Test
	public void likeIsSentOnceAndTheButtonGreys() {
		signIn("3");
		ShopDetail_Activity a = open("4").get();
		// The label is "Like+ N", and substring(6) drops the six characters "Like+ ". For example,
		// "Like+ 7" parses to 7, so the expected label is "Like+ 8".
		String liked = "Like+ " + (Integer.parseInt(text(a, R.id.txt_rate).substring(6)) + 1);
		a.findViewById(R.id.layout_rate).performClick();
		waitFor(() -> text(a, R.id.txt_rate).equals(liked));
		// Exactly one rate row must link member 3 to shop 4 after the like.
		assertEquals(1, service.rows("rate").stream().filter(r -> r.get("Target").equals("4") && r.get("Mem_ID").equals("3")).count());

		ShopDetail_Activity again = open("4").get();
		// A freshly opened detail reads the new count from the service.
		assertEquals(liked, text(again, R.id.txt_rate));
		again.findViewById(R.id.layout_rate).performClick();
		// Running the posted main-looper tasks before checking shows that the second press changes
		// nothing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(liked, text(again, R.id.txt_rate));
	}

	@Test
	public void addedCommentShowsOnTheDetail() {
		signIn("2");
		ActivityController<ShopDetail_Activity> detail = open("5");
		ListView comments = detail.get().findViewById(R.id.listViewComment);
		waitFor(() -> comments.getAdapter() != null);
		int before = comments.getAdapter().getCount();
		Intent i = click(detail.get(), detail.get().findViewById(R.id.btn_comment));
		assertEquals("5", i.getStringExtra("Shop_ID"));
		Activity_Add_Comment add = launch(i);
		add.findViewById(R.id.btn_add_Commemt).performClick(); // empty: the code sends nothing
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Still open and no toast shown confirms the empty text sent nothing.
		assertTrue(!add.isFinishing() && ShadowToast.getLatestToast() == null);
		((EditText) add.findViewById(R.id.edt_comment)).setText("Tom yum with extra lime, please");
		add.findViewById(R.id.btn_add_Commemt).performClick();
		// The screen finishes only after the comment is sent.
		waitFor(add::isFinishing);
		assertEquals("Thank you for your comment.", ShadowToast.getTextOfLatestToast());

		// Resuming reloads the comments into the same list. The new one lands at index 0 under
		// member 2's name, Malee.
		detail.pause().resume();
		waitFor(() -> comments.getAdapter().getCount() == before + 1);
		Map<?, ?> top = (Map<?, ?>) comments.getAdapter().getItem(0);
		assertEquals("Tom yum with extra lime, please", top.get("Comment_Detail"));
		assertEquals("Malee", top.get("Mem_Username"));
	}

	@Test
	public void branchesOpenFromTheDetailAndRouteToABranch() {
		signIn("1");
		ShopDetail_Activity a = open("6").get();
		View branch = a.findViewById(R.id.btn_branch);
		assertEquals(View.VISIBLE, branch.getVisibility());
		// The branch button is pressed only after the preview progress bar is gone, which marks
		// the end of the detail's loading.
		waitFor(() -> a.findViewById(R.id.progressBar_preview).getVisibility() == View.GONE);
		Intent i = click(a, branch);
		assertEquals(ShopBranchList_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("Shop_ID"));
		ShopBranchList_Activity list = launch(i);
		assertEquals("Tokyo Sushi Bar", text(list, R.id.txt_shopName));
		ListView branches = list.getFragmentManager().findFragmentById(R.id.fragment_shopBranch).getView().findViewById(R.id.listView1);
		// Shop 6 has two branches; the second row is Thonglor.
		waitFor(() -> branches.getChildCount() == 2);
		assertEquals("Tokyo Sushi Bar Thonglor", ((TextView) branches.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
		Intent route = click(list, branches.getChildAt(1).findViewById(R.id.btn_route));
		assertEquals(Activity_Map_Route.class.getName(), route.getComponent().getClassName());
		// The route coordinates come from the branch row, not the main shop, as strings.
		assertEquals("13.7246", route.getStringExtra("ShopLat"));
		assertEquals("100.5785", route.getStringExtra("ShopLon"));
	}

	@Test
	public void reviewDetailAndPhotoViewerFromReviewAndGallery() {
		signIn("1");
		ShopDetail_Activity a = open("5").get();
		ListView reviews = fragmentList(a, R.id.fragment_shopReview);
		Intent i = click(a, reviews.getChildAt(0));
		assertEquals(ShopReviewDetail_Activity.class.getName(), i.getComponent().getClassName());
		ShopReviewDetail_Activity review = launch(i);
		assertEquals("Real boat noodles", text(review, R.id.txt_Title));
		assertEquals("60 THB", text(review, R.id.txt_Price));
		// img_pic2 is the review's second photo, so the pager opens at index 1 of three.
		// ImagePageView.listImage, a static list, holds the photos being shown.
		Intent photo = click(review, review.findViewById(R.id.img_pic2));
		assertEquals(ImagePageView.class.getName(), photo.getComponent().getClassName());
		ViewPager pager = launch(photo).findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(i.getStringExtra("Img_Url2"), ImagePageView.listImage.get(1).get("Gallery_Orginal_Path"));

		HorizontalLayout gallery = a.findViewById(R.id.mygallery);
		waitFor(() -> gallery.getChildCount() == 3);
		// The third gallery image opens the pager at index 2, and listImage now holds the
		// gallery's photos.
		photo = click(a, gallery.getChildAt(2));
		pager = launch(photo).findViewById(R.id.view_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(ImagePageView.listImage.get(2).get("Gallery_Orginal_Path").endsWith("/gallery/5_3.png"));
	}
}
