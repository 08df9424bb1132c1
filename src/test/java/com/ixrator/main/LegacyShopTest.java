/*
 * Launches shop screens directly with the extras they read, then checks their content and where
 * their buttons lead. The detail screen is opened through open, which waits for its progress bar
 * to disappear. It is tested as member 3 with no points, which gives the scan prompt, and as
 * member 2 after a stamp, which gives the stamp list. A fresh member's like fails once and then
 * counts. The coupon page for shop 6 is checked for its coupon list, its branch footer and its
 * scan, detail and booking buttons.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.ixrator.AppTestCase;
import com.ixrator.booking.Activity_BookingAdd;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.ui.shop.ShopDetail_Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens nothing in the app starts, started with the extras they read. */
public class LegacyShopTest extends AppTestCase {

	/**
	 * Both extras are strings; the progress bar turning GONE marks the shop data as loaded.
	 */
	private static Acitivity_Detail_Shopx open(String shopId, String reserve) {
		Intent i = new Intent(app(), Acitivity_Detail_Shopx.class);
		i.putExtra("Shop_ID", shopId);
		i.putExtra("Shop_Reserve", reserve);
		Acitivity_Detail_Shopx a = launch(i);
		waitFor(() -> a.findViewById(R.id.progressBar_preview).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void legacyDetailShowsTheShopAndAsksToScanForPoints() {
		signIn("3");
		Acitivity_Detail_Shopx a = open("4", "0");
		View screen = a.getWindow().getDecorView();
		assertEquals("Mango Tango Dessert", text(screen, R.id.txt_shopName));
		assertEquals("Siam Square Soi 3", text(screen, R.id.txtAddress));
		// The like count is shown as digits only.
		assertTrue(text(screen, R.id.txt_rate).matches("\\d+"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_promotion).getVisibility());
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.mygallery)).getChildCount());
		assertTrue(((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);

		a.findViewById(R.id.btn_mypoint).performClick();
		// The popup is the newest window the window manager holds, so it is the last view in its
		// list.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View popup = windows.get(windows.size() - 1);
		assertEquals("Please Sacn QR Code for Keep point", text(popup, R.id.txt_warn1));
		popup.findViewById(R.id.btn_use).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.ixrator.client.android.SCAN", scan.intent.getAction());
		assertEquals(0, scan.requestCode);
	}

	@Test
	public void legacyDetailOpensTheStampCardWhenIHavePoints() throws Exception {
		signIn("2");
		new Soap_Webservice().ScanQR("2", "QR-SHOP-8"); // a stamp from the shop's QR code
		// Shop_Reserve 1 must be passed on unchanged to the stamp list.
		Acitivity_Detail_Shopx a = open("8", "1");
		a.findViewById(R.id.btn_mypoint).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_List_Stamp.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("Shop_ID"));
		assertEquals("1", next.getStringExtra("Shop_Reserve"));
	}

	@Test
	public void legacyDetailLikeThatFailsIsNotCounted() {
		// A fresh member has not liked the shop yet, so a single like can change the count.
		signIn(newMember().get("Mem_ID"));
		Acitivity_Detail_Shopx a = open("4", "0");
		String before = text(a.getWindow().getDecorView(), R.id.txt_rate);
		service.down.add("AddShopRate");
		try {
			a.findViewById(R.id.btn_Rate).performClick();
			// The progress dialog closing marks the failed call as finished.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			assertEquals(before, text(a.getWindow().getDecorView(), R.id.txt_rate));
		} finally {
			service.down.remove("AddShopRate");
		}
		a.findViewById(R.id.btn_Rate).performClick(); // the like can still be given
		// One successful like adds one; for example, a count of 7 must become 8.
		String after = String.valueOf(Integer.parseInt(before) + 1);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.txt_rate).equals(after));
	}

	@Test
	public void shopCouponPageListsCouponsBranchesAndOpensDetailBookingAndScan() {
		signIn("1");
		Intent i = new Intent(app(), ShopDetailPromotion.class);
		i.putExtra("Shop_ID", "6");
		i.putExtra("Shop_Name", "Tokyo Sushi Bar");
		// The logo URL is built from the service address by swapping its web-service path for the
		// logo image path.
		i.putExtra("Shop_Logo", service.url().replace("/mobile/WebServiceServer.php", "/images/shop/logo_6.png"));
		i.putExtra("Shop_Reserve", "1");
		ShopDetailPromotion a = launch(i);
		waitFor(() -> a.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
		assertEquals("Tokyo Sushi Bar", text(a.getWindow().getDecorView(), R.id.txt_shopName));
		ListView coupons = a.findViewById(R.id.listCoupon);
		// The branch list is a footer, so the adapter's count of 2 is one coupon plus that footer.
		assertEquals(1, coupons.getFooterViewsCount());
		assertEquals(2, coupons.getAdapter().getCount());
		assertEquals("Salmon week", ((com.ixrator.classes.CouponInfo) coupons.getAdapter().getItem(0)).getCouponName());
		View footer = coupons.getAdapter().getView(1, null, coupons);
		// Each branch name is written with a leading space and a trailing newline.
		assertEquals(" Tokyo Sushi Bar\n Tokyo Sushi Bar Thonglor\n", text(footer, R.id.textView2));

		// Each button's intent is read right after its click, so the three buttons are checked in
		// click order.
		a.findViewById(R.id.clickScanQR).performClick();
		assertEquals("com.ixrator.client.android.SCAN", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		a.findViewById(R.id.btn_ShopDetail).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("Shop_ID"));
		a.findViewById(R.id.btn_BookingShop).performClick();
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_BookingAdd.class.getName(), booking.getComponent().getClassName());
		assertEquals("Tokyo Sushi Bar", booking.getStringExtra("paramShopName"));
	}
}
