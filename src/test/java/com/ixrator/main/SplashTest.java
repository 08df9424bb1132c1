/*
 * Starts the app from its launcher intent and checks where the splash screen leads. Without a
 * stored member it goes to the language chooser; with one it goes to home, after a GCM
 * registration request and the sponsor-shop load. Some tests prepare state before starting: a
 * local user row, a GCM id, or a folder in place of the shop database. One test saves a rendered
 * picture of the chooser.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.ixrator.AppTestCase;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing produce real pixels for the saved screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends AppTestCase {

	private Splash startFromLauncher() {
		// The launcher intent comes from the package manager, so Splash starts the way the
		// launcher would start it.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage("com.ixrator.main");
		return Robolectric.buildActivity(Splash.class, launcher).setup().get();
	}

	/** The app's start: no member stored, so it ends at the language chooser (the README's start command). */
	@Test
	public void startWithoutMemberOpensLanguageChooser() throws Exception {
		Splash splash = startFromLauncher();
		// The first started service must be the GCM registration request.
		Intent gcm = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", gcm.getAction());
		Intent next = waitForStarted(splash);
		assertEquals(Activity_ChooseLanguages.class.getName(), next.getComponent().getClassName());
		assertNotNull("sponsor shops were asked for", Activity_Home.listData);

		// Opening the database file directly checks that the splash created the three local
		// tables.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("db_Ixrator").getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('tb_User','tb_TempUser','tb_TempQR')", null);
		assertEquals(3, c.getCount());
		c.close();

		// The decor view is drawn into an ARGB bitmap and written as PNG under target/screenshots;
		// PNG is lossless, so the quality argument has no effect.
		View screen = launch(next).getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	@Test
	public void sponsorShopsFromServiceReachHome() {
		// LoadAds is cleared first so the assertion proves the splash sets it again.
		ValueHolder.getSingletonObject().LoadAds = false; // shown once already
		waitForStarted(startFromLauncher());
		assertTrue("each start shows the ads popup again", ValueHolder.getSingletonObject().LoadAds);
		List<String> expected = new ArrayList<>();
		for (Map<String, String> shop : service.rows("shop"))
			if ("1".equals(shop.get("Sponsor"))) expected.add(shop.get("Shop_ID"));
		List<String> got = new ArrayList<>();
		for (Object row : Activity_Home.listData) got.add(((HashMap<?, ?>) row).get("Shop_ID").toString());
		// More than one sponsor shop is required so the order check means something; ids are
		// compared in fixture order.
		assertTrue(expected.size() > 1);
		assertEquals(expected, got);
	}

	@Test
	public void storedMemberSendsPushIdAndOpensHome() {
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		db.InsertUser("2", "Malee", "malee@example.com", "TH", "");
		db.close();
		// A registration id is made and marked as registered before start, so the splash has an id
		// to send with the stored member.
		GCMRegistrar.register(app(), "sender");
		String regId = GCMRegistrar.getRegistrationId(app());
		GCMRegistrar.setRegisteredOnServer(app(), true);

		Intent next = waitForStarted(startFromLauncher());
		assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
		waitFor(() -> regId.equals(service.member("2").get("Mem_UDID")));
	}

	@Test
	public void unusableShopDatabaseStillEndsAtLanguageChooser() {
		File shopDb = app().getDatabasePath("Shop.db");
		shopDb.delete();
		assertTrue(shopDb.mkdirs()); // a folder where the file should be: it can't be opened
		GCMRegistrar.register(app(), "sender");
		GCMRegistrar.setRegisteredOnServer(app(), true);
		try {
			// Even with the shop database unusable, the splash must reach the chooser; finally
			// removes the folder so later tests start clean.
			Intent next = waitForStarted(startFromLauncher());
			assertEquals(Activity_ChooseLanguages.class.getName(), next.getComponent().getClassName());
		} finally {
			shopDb.delete();
		}
	}
}
