/*
 * Covers Activity_Homex and the news screens with a member stored locally. The first test turns on
 * the ads flag and checks the popup's window token, gallery size, link intent and close button. It
 * then follows the promotion image to the news list and one item's detail. The other tests check
 * token registration with ads off, and the news list's failure path with the NewsAndUpdate call
 * marked down.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.ValueHolder;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The legacy home (Activity_Homex, which nothing in the app starts) with its ads popup, and the news screens. */
public class LegacyHomeTest extends AppTestCase {

	@Test
	public void legacyHomeShowsAdsAndOpensNewsWithDetail() {
		String id = HomeTest.newMember("old@example.com");
		HomeTest.storeMember(id, "old@example.com", "T4");
		AndroidApp.setAppLanguage("EN");
		// Setting LoadAds to true is what makes the screen show the ads popup; closing the popup
		// must clear the flag again.
		ValueHolder.getSingletonObject().LoadAds = true;
		Activity_Homex homex = Robolectric.buildActivity(Activity_Homex.class).setup().get();

		// the ads popup: one picture a link, a tap opens the link
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// shown in the screen's own window, as a device needs
		assertEquals(homex.getWindow().getDecorView().getWindowToken(),
				((android.view.WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
		Gallery gallery = (Gallery) popup.getContentView().findViewById(R.id.Gallery);
		waitFor(() -> gallery.getAdapter() != null);
		List<Map<String, String>> ads = service.rows("ad");
		// The gallery must hold one item per ad row in the service.
		assertEquals(ads.size(), gallery.getAdapter().getCount());
		// A click at position 1 must open the link of the second ad row as an ACTION_VIEW intent.
		gallery.performItemClick(null, 1, 1);
		Intent link = waitForStarted(homex);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(ads.get(1).get("Ads_Link"), link.getDataString());
		popup.getContentView().findViewById(R.id.btn_close).performClick();
		assertFalse(popup.isShowing());
		assertFalse(ValueHolder.getSingletonObject().LoadAds);

		// the news list and one item's detail
		homex.findViewById(R.id.img_activity_promotion).performClick();
		// The intent the home started is launched to get the news list screen.
		Activity_List_News news = launch(waitForStarted(homex));
		assertEquals(AndroidApp.txt_promotion, ((TextView) news.findViewById(R.id.textView1)).getText().toString());
		ListView list = (ListView) news.findViewById(R.id.listView1);
		// Titles are read from the list's rows, in the order given.
		assertEquals(List.of("New branch in Asok", "Collect stamps", "Mango week"), ShopSearchTest.shownTexts(list, R.id.txt_title_news));
		// The loading frame is hidden once the list is filled.
		assertEquals(View.GONE, news.findViewById(R.id.frameLoading).getVisibility());
		list.getChildAt(1).performClick();
		Activity_News_Detail detail = launch(waitForStarted(news));
		assertEquals("Collect stamps", ((TextView) detail.findViewById(R.id.txt_news_title)).getText().toString());
		assertEquals("Scan the QR code at the counter and collect stamps for free coupons.",
				((TextView) detail.findViewById(R.id.txt_news_detail)).getText().toString());
	}

	@Test
	public void storedNullTokenIsReplacedAndRegistered() {
		String id = HomeTest.newMember("oldnull@example.com");
		com.ixrator.classes.DataBase db = HomeTest.storeMember(id, "oldnull@example.com", null);
		// Ads are off, so no popup gets in the way of the token check.
		ValueHolder.getSingletonObject().LoadAds = false;
		Robolectric.buildActivity(Activity_Homex.class).setup().get();
		waitFor(() -> !service.member(id).get("Token_Value").isEmpty() && service.member(id).get("Token_Value").equals(db.getTokenLogin()));
	}

	@Test
	public void newsListSaysSoWhenTheServiceIsDown() {
		AndroidApp.setAppLanguage("EN");
		// Adding a call name to service.down makes that call fail until finally removes it again,
		// so other tests are unaffected.
		service.down.add("NewsAndUpdate");
		try {
			Activity_List_News news = launch(new Intent(app(), Activity_List_News.class));
			waitFor(() -> news.findViewById(R.id.frameLoading).getVisibility() == View.GONE);
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			// A failed load leaves the list with no rows.
			assertEquals(0, ((ListView) news.findViewById(R.id.listView1)).getChildCount());
		} finally {
			service.down.remove("NewsAndUpdate");
		}
	}
}
