/*
 * Drives the QR scanner under Robolectric by feeding it synthetic camera preview frames, then
 * checks where each scan leads. A shop code records a stamp point and opens the room screen. A
 * code of no shop brings a refusal alert and a fresh scan. With the network unreachable, the code
 * is kept in the device database. Each test signs in a new member, builds the scanner with
 * scanner() so its preview surface exists, and pushes frames with show(), which triggers the
 * camera's preview callback.
 */
package com.ixrator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.main.Activity_Home;
import com.ixrator.main.Activity_MyRoom;
import com.ixrator.main.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7, job 6: collecting a stamp by scanning a shop's QR code, and keeping the code when the service can't be reached. */
public class ScanQRTest extends AppTestCase {
	/**
	 * Member ID from signInNewMember; the tests match card rows on it as Mem_ID.
	 */
	String me;

	@Before
	public void signIn() {
		me = signInNewMember();
	}

	/** A 640x480 NV21 preview frame (what the camera hands over) showing the QR code of the text; null text = nothing. */
	static byte[] frame(String text) throws Exception {
		// 640*480*3/2 = 460800 bytes: a 307200-byte luminance plane followed by a 153600-byte
		// interleaved chroma plane, the NV21 layout.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// Chroma 128 means no colour, and the luminance plane is then set to 255, so an empty
		// frame is plain white.
		Arrays.fill(f, (byte) 128);
		Arrays.fill(f, 0, 640 * 480, (byte) 255);
		if (text != null) {
			// The 300x300 matrix is centred by the offsets (640-300)/2 = 170 and (480-300)/2 = 90;
			// a dark module at x=0,y=0 sets luminance byte 90*640+170 = 57770 to black.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
		}
		return f;
	}

	/** The scanner as Home's scan button starts it, with its preview surface made. */
	static CaptureActivity scanner(Intent scan) {
		// Robolectric makes no real surface, so surfaceCreated is called by hand with the shadow's
		// fake holder.
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		a.surfaceCreated(shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder());
		return a;
	}

	/** The camera hands the scanner a preview frame (the scanner takes one only when it has asked for one). */
	static void show(CaptureActivity a, byte[] frame) {
		// The camera is read from the manager's private "camera" field by reflection;
		// invokePreviewCallback hands the bytes to whatever preview callback is registered on it.
		Camera cam = ReflectionHelpers.getField(a.getCameraManager(), "camera");
		shadowOf(cam).invokePreviewCallback(frame);
	}

	/**
	 * The action and SCAN_MODE extra that the first test asserts Home's scan button sends.
	 */
	static Intent scanIntent() {
		Intent i = new Intent("com.ixrator.client.android.SCAN");
		i.putExtra("SCAN_MODE", "QR_CODE_MODE");
		return i;
	}

	@Test
	public void scanningAShopCodeFromHomeAddsAStampAndOpensMyRoom() throws Exception {
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		home.findViewById(R.id.imageView10).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
		// Resolving through the package manager checks that the manifest maps this action to
		// CaptureActivity, not just that some intent was sent.
		assertEquals(CaptureActivity.class.getName(), app().getPackageManager().resolveActivity(scan, 0).activityInfo.name);
		CaptureActivity a = scanner(scan);

		show(a, frame(null)); // nothing in view: the scanner asks for the next frame
		byte[] code = frame("QR-SHOP-5");
		Intent[] next = new Intent[1];
		// The code frame is offered again on each poll until the scanner starts an activity; the
		// array lets the lambda hand the intent out.
		waitFor(() -> {
			show(a, code);
			return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals(Activity_MyRoom.class.getName(), next[0].getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("1", rows("card", "Mem_ID", me, "Shop_ID", "5").get(0).get("Point"));

		Activity_MyRoom room = launch(next[0]);
		GridView grid = room.findViewById(R.id.PhoneImageGrid);
		// The room grid fills asynchronously, so the test waits for its one cell before reading
		// it.
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("Thai Noodle House", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_shopName)).getText().toString());
		assertEquals("1 Points", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_shopPoint)).getText().toString());
	}

	@Test
	public void aCodeOfNoShopIsRefusedAndScanningStartsAgain() throws Exception {
		CaptureActivity a = scanner(scanIntent());
		// A text that matches no shop: an alert is shown and no card row is written.
		show(a, frame("HELLO-WORLD"));
		AlertDialog refused = shownAlert();
		assertEquals("This QR code is not from a member shop.", shadowOf(refused).getMessage().toString());
		// Confirming the alert restarts scanning with a new SCAN intent and finishes this scanner.
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent again = waitForStarted(a);
		assertEquals("com.ixrator.client.android.SCAN", again.getAction());
		assertEquals("QR_CODE_MODE", again.getStringExtra("SCAN_MODE"));
		assertTrue(a.isFinishing());
		assertTrue(rows("card", "Mem_ID", me).isEmpty());
	}

	@Test
	public void withTheServiceUnreachableTheCodeIsKeptForHomesUpload() throws Exception {
		int closed;
		// Binding port 0 takes a free port, and closing it at once leaves nothing listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// The default selector is kept so the finally block can restore it; without that, later
		// tests in the same JVM would get the refusing proxy.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // every connection goes through a closed port: the service can't be reached
			public List<Proxy> select(URI uri) {
				// Every URI goes to an HTTP proxy on the closed port, so each connection is
				// refused.
				return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			CaptureActivity a = scanner(scanIntent());
			show(a, frame("QR-SHOP-8"));
			AlertDialog told = shownAlert();
			assertEquals(AndroidApp.txt_Msg_QROffline, shadowOf(told).getMessage().toString());
			// The failure shows both the offline alert and an error toast.
			assertEquals("Error(1).", ShadowToast.getTextOfLatestToast());
			told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(a::isFinishing);
		} finally {
			ProxySelector.setDefault(direct);
		}
		DataBase db = new DataBase(app());
		db.open();
		// getListQR reads the locally kept codes: exactly one row, holding the scanned text, and
		// the service got no card row.
		Cursor saved = db.getListQR();
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		assertEquals("QR-SHOP-8", saved.getString(saved.getColumnIndex("QR")));
		saved.close();
		db.close();
		assertTrue(rows("card", "Mem_ID", me).isEmpty());
	}
}
