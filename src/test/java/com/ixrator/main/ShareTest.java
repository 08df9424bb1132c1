/*
 * Covers three kinds of sharing: a mood on the map, a shop link, and a mood posted to Facebook and
 * Twitter. The tests sign in as a member, build the share screen, give it a GPS fix through fix
 * and wait for the emoticon grid and friend list that follow. The tests change the fake service's
 * mood table and member "2", so keepSeed copies both before each test and restoreSeed writes them
 * back afterwards. Failure cases add call names to service.down and remove them in finally blocks.
 */
package com.ixrator.main;

import static com.ixrator.main.FriendsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.model.Marker;
import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing: my mood on the map (Activity_Map_Share -> a friend's Activity_Map), a shop link (Activity_Share), my mood to Facebook/Twitter. */
public class ShareTest extends AppTestCase {
	private List<Map<String, String>> moods;
	private Map<String, String> malee;

	@Before
	public void keepSeed() {
		// A copy is taken because the service's own list is changed by the test and then cleared
		// in restoreSeed.
		moods = new ArrayList<>(service.rows("mood"));
		malee = new HashMap<>(service.member("2"));
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on so that the screens can receive the fixes given through
		// fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void restoreSeed() {
		// The list is cleared and refilled in place, because the service keeps serving this same
		// list object.
		service.rows("mood").clear();
		service.rows("mood").addAll(moods);
		// putAll restores the keys that existed before; a key added during a test stays.
		service.member("2").putAll(malee);
	}

	@Test
	public void sharedMoodShowsOnFriendsMap() {
		signIn("2");
		Activity_Map_Share share = Robolectric.buildActivity(Activity_Map_Share.class).setup().get();
		fix(13.7400, 100.5300);
		GridView emos = share.findViewById(R.id.PhoneImageGrid);
		Spinner texts = share.findViewById(R.id.sp_txtemotion);
		// The grid has three emoticons, and the text spinner starts on the first one's default
		// text.
		waitFor(() -> emos.getAdapter() != null && emos.getAdapter().getCount() == 3);
		assertEquals("I'm happy", texts.getSelectedItem().toString());

		((ViewGroup) emos.getChildAt(1)).getChildAt(0).performClick();
		// The second emoticon offers two texts, and "Feeling blue" is listed first.
		assertEquals(2, texts.getCount());
		assertEquals("Feeling blue", texts.getItemAtPosition(0).toString());
		texts.setSelection(1);
		// A spinner's selection callback is posted to the main looper, so the looper is idled to
		// let the selection land before Share reads it.
		shadowOf(Looper.getMainLooper()).idle();
		share.findViewById(R.id.btn_Share).performClick();
		// The marker appears after the save, titled with the chosen text.
		waitFor(() -> !map(share).getMarkers().isEmpty());
		assertEquals("Need a hug", map(share).getMarkers().get(0).getTitle());
		assertEquals(AndroidApp.txt_popup_share_emo_social, text(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.txt_warn1));
		Map<String, String> mood = find("mood", "Mem_ID", "2");
		assertEquals("202", mood.get("Emo_ID"));
		assertEquals("4", mood.get("MemEmoTxt_ID"));
		// The saved row records the tapped emoticon, the chosen text and the fix latitude, with
		// 13.7400 stored as "13.74".
		assertEquals("13.74", mood.get("MemEmo_Lat"));

		signIn("1");
		// These static fields are set before the friend's map is built, so it starts in this mode.
		Activity_Map.SearchModeShow = "Map";
		Activity_Map.selectedType = "Me";
		Activity_Map friend = Robolectric.buildActivity(Activity_Map.class).setup().get();
		fix(13.7450, 100.5340);
		// Waits for the marker titled with member 2's name, whose snippet holds the shared text.
		waitFor(() -> map(friend).getMarkers().stream().anyMatch(m -> "Malee".equals(m.getTitle())));
		friend.findViewById(R.id.layout3).performClick();
		Marker m = map(friend).getMarkers().stream().filter(x -> "Malee".equals(x.getTitle())).findFirst().get();
		assertEquals("Need a hug", m.getSnippet());
		assertEquals(13.74, m.getPosition().latitude, 1e-9);
	}

	@Test
	public void emoGridLoadsOncePerFixAndKeepsTheTappedCell() {
		signIn("2");
		ActivityController<Activity_Map_Share> c = Robolectric.buildActivity(Activity_Map_Share.class).setup();
		Activity_Map_Share share = c.get();
		// Pausing and resuming before any fix must not register another location listener.
		c.pause().resume(); // before the first fix
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The set counts distinct listener objects, so a size of 1 means resuming reused the
		// listener and did not add a second one.
		assertEquals(1, new HashSet<>(shadowOf(lm).getLocationUpdateListeners()).size());
		fix(13.7400, 100.5300);
		GridView emos = share.findViewById(R.id.PhoneImageGrid);
		ListView friends = share.findViewById(R.id.listView);
		Spinner texts = share.findViewById(R.id.sp_txtemotion);
		// Waits for the friend list; by then the grid's adapter is set as well.
		waitFor(() -> friends.getAdapter() != null);
		assertEquals(3, emos.getAdapter().getCount());

		View cell = emos.getAdapter().getView(0, null, emos);
		// The view made for position 0 is rebound to position 2, as a GridView does when it
		// recycles cells.
		emos.getAdapter().getView(2, cell, emos); // the grid recycles the first cell for the third
		((ViewGroup) cell).getChildAt(0).performClick();
		// The spinner shows the third emoticon's texts, so a click follows the cell's current
		// position, not the position it was first made for.
		assertEquals("I'm hungry", texts.getItemAtPosition(0).toString());

		c.pause().resume(); // back from the social share screen
		Object before = emos.getAdapter();
		fix(13.7400, 100.5300);
		// A new adapter object and a closed progress dialog mark the reload after the new fix as
		// done.
		waitFor(() -> emos.getAdapter() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, emos.getAdapter().getCount());
		int grey = Color.parseColor("#CCCCCC");
		assertEquals(grey, ((ColorDrawable) emos.getAdapter().getView(0, null, emos).getBackground()).getColor());
		// After the reload the first cell is drawn grey (#CCCCCC) and the third white.
		assertEquals(Color.WHITE, ((ColorDrawable) emos.getAdapter().getView(2, null, emos).getBackground()).getColor());
	}

	@Test
	public void failedEmoAndFriendLoadsAreTold() {
		signIn("2");
		service.down.add("SelectEmotion");
		service.down.add("FriendList");
		try {
			Activity_Map_Share share = Robolectric.buildActivity(Activity_Map_Share.class).setup().get();
			fix(13.7400, 100.5300);
			GridView emos = share.findViewById(R.id.PhoneImageGrid);
			// Even when both loads fail, the grid gets an adapter, and it is empty.
			waitFor(() -> emos.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Error", ShadowToast.getTextOfLatestToast());
			assertEquals(0, emos.getAdapter().getCount());
		} finally {
			service.down.remove("SelectEmotion");
			service.down.remove("FriendList");
		}
	}

	@Test
	public void aShareThatFailsAfterOneThatWorkedIsTold() {
		signIn("2");
		Activity_Map_Share share = Robolectric.buildActivity(Activity_Map_Share.class).setup().get();
		fix(13.7400, 100.5300);
		waitFor(() -> ((ListView) share.findViewById(R.id.listView)).getAdapter() != null);
		share.findViewById(R.id.btn_Share).performClick();
		// The first share works and shows its popup, which is dismissed before the service goes
		// down.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		shadowOf(app()).getLatestPopupWindow().dismiss();
		service.down.add("SaveAndShareEmotion");
		try {
			share.findViewById(R.id.btn_Share).performClick();
			// The failing share ends when the progress dialog closes, and only then is the toast
			// checked.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			service.down.remove("SaveAndShareEmotion");
		}
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopLinkGoesToInstalledFacebookElseToTwittersStorePage() {
		signIn("1");
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.applicationInfo = new ApplicationInfo();
		fb.applicationInfo.packageName = fb.packageName;
		// A package record for the Facebook app is installed so the screen finds it; Twitter is
		// left uninstalled.
		shadowOf(app().getPackageManager()).installPackage(fb);
		String url = "http://www.shop-portal.example/th/shop_detail.php?Shop_ID=5";
		Activity_Share share = Robolectric.buildActivity(Activity_Share.class, new Intent().putExtra("url", url)).setup().get();

		share.findViewById(R.id.img_btn_facebook).performClick();
		// The Facebook button sends an ACTION_SEND aimed at that package, with the shop URL as its
		// text.
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.img_btn_twitter).performClick();
		// With Twitter missing, its button opens Twitter's store listing instead.
		assertEquals(Uri.parse("market://details?id=com.twitter.android"), shadowOf(share).getNextStartedActivity().getData());
	}

	@Test
	public void myMoodGoesToFacebookAndTwitter() {
		signIn("2");
		Activity_Map_Share share = Robolectric.buildActivity(Activity_Map_Share.class).setup().get();
		fix(13.7400, 100.5300);
		waitFor(() -> ((GridView) share.findViewById(R.id.PhoneImageGrid)).getAdapter() != null);
		share.findViewById(R.id.btn_Share).performClick();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		// Done in the share popup starts the social share screen.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_done).performClick();
		Activity_Share_Emo_Facebook screen = launch(shadowOf(share).getNextStartedActivity());
		// The image path is a string resource plus the file name of the emoticon that was shared.
		String emo = app().getString(R.string.txt_ImgPathEmo) + "e_cat_happy.png";
		assertEquals(emo, screen.getIntent().getStringExtra("ImagePathUrl"));
		((EditText) screen.findViewById(R.id.txt_feel)).setText("Need a hug");

		screen.findViewById(R.id.img_btn_facebook).performClick();
		Intent post = shadowOf(screen).getNextStartedActivity();
		ShareFacebook facebook = launch(post);
		// ShareFacebook finishes itself after posting, so the last recorded post is read once it
		// is finishing.
		waitFor(facebook::isFinishing);
		ShareLinkContent last = ShareDialog.getPosts().get(ShareDialog.getPosts().size() - 1);
		assertEquals(emo, last.getContentUrl().toString());
		assertEquals("Need a hug", last.getContentDescription());

		screen.findViewById(R.id.img_btn_twitter).performClick();
		Intent tweet = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("image/png", tweet.getType());
		assertEquals("Need a hug", tweet.getStringExtra(Intent.EXTRA_TEXT));
		// The stream URI points to a local file, and the decoded image there is 300 pixels wide.
		Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(image);
		assertEquals(300, BitmapFactory.decodeFile(image.getPath()).getWidth());
	}
}
