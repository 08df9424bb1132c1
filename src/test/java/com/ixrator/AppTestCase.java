package com.ixrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservice.StubService;

/** Shared test helper: one stand-in service per test JVM, the app pointed at it, and waiting for AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static StubService service;

	@BeforeClass
	public static void startService() throws Exception {
		if (service == null) {
			// 8080 is where the app's emoticon base address (R.string.txt_ImgPathEmo) looks; another
			// Robolectric sandbox of this JVM may hold it already and serves those images then.
			try {
				service = StubService.start(8080);
			} catch (java.net.BindException e) {
				service = StubService.start(0);
			}
			System.setProperty("ixrator.service.url", service.url());
			System.setProperty("ixrator.directions.url", service.directionsUrl());
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a member to the stand-in (password pass1234, no emoticon, phone or token yet) and returns its row. */
	protected static java.util.Map<String, String> newMember() {
		java.util.Map<String, String> m = copyOfMemberOne();
		m.put("Mem_Username", "Member " + m.get("Mem_ID"));
		for (String k : new String[] { "Mem_Mobile", "EmoGroup_ID", "Token_Value", "Mem_UDID", "FB_ID" }) m.put(k, "");
		return m;
	}

	/** Adds member 1's data to the stand-in under a new id and e-mail, and returns the new row. */
	private static java.util.Map<String, String> copyOfMemberOne() {
		synchronized (service) {
			int max = 0;
			for (java.util.Map<String, String> m : service.rows("member")) max = Math.max(max, Integer.parseInt(m.get("Mem_ID")));
			java.util.Map<String, String> m = new java.util.LinkedHashMap<>(service.member("1"));
			m.put("Mem_ID", String.valueOf(max + 1));
			m.put("Mem_Email", "member" + (max + 1) + "@example.com");
			service.rows("member").add(m);
			return m;
		}
	}

	/** Waits for an alert dialog (not a progress dialog) to show and returns it. */
	protected static android.app.AlertDialog shownAlert() {
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** The stand-in's rows of a table whose columns have the given values (column, value, column, value, ...). */
	protected static java.util.List<java.util.Map<String, String>> rows(String table, String... kv) {
		java.util.List<java.util.Map<String, String>> l = new java.util.ArrayList<>();
		synchronized (service) {
			for (java.util.Map<String, String> r : service.rows(table)) {
				boolean ok = true;
				for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1].equals(r.get(kv[i]));
				if (ok) l.add(r);
			}
		}
		return l;
	}

	/**
	 * Signs in a member of the test's own (member 1's data under a new id, so tests don't share stamp
	 * cards or bookings), with the local tables as Splash makes them and the user row as Login stores it.
	 */
	protected static String signInNewMember() {
		String id = copyOfMemberOne().get("Mem_ID");
		com.ixrator.db.DataBaseShop shops = new com.ixrator.db.DataBaseShop(app());
		shops.open();
		shops.createTable();
		shops.close();
		com.ixrator.classes.DataBase db = new com.ixrator.classes.DataBase(app());
		db.open();
		db.createTempUser();
		db.createTempQR();
		db.createDB();
		db.InsertUser(id, "", "member" + id + "@example.com", "EN", "token" + id);
		db.close();
		com.ixrator.classes.AndroidApp.userID = id;
		com.ixrator.classes.AndroidApp.tokenLogin = "token" + id;
		com.ixrator.classes.AndroidApp.setAppLanguage("EN");
		return id;
	}

	/** The member stored on the device, as login leaves it. */
	public static void signIn(String memId) {
		com.ixrator.classes.DataBase db = new com.ixrator.classes.DataBase(app());
		db.open();
		db.createDB();
		db.InsertUser(memId, "", "", "EN", "");
		db.close();
		com.ixrator.classes.AndroidApp.userID = memId;
		com.ixrator.classes.AndroidApp.setAppLanguage("EN");
	}

	/** The device's GPS reports a position. */
	public static void fix(double lat, double lon) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The map stand-in of a screen's map fragment. */
	public static com.google.android.gms.maps.GoogleMap map(android.support.v4.app.FragmentActivity a) {
		return ((com.google.android.gms.maps.SupportMapFragment) a.getSupportFragmentManager().findFragmentById(com.ixrator.main.R.id.map_canvas)).getMap();
	}

	/** The text of a TextView inside a view (a screen, a row, a popup). */
	public static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** One text of each row the list shows. */
	public static java.util.List<String> column(android.widget.AdapterView<?> list, int id) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) l.add(text(list.getChildAt(i), id));
		return l;
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
