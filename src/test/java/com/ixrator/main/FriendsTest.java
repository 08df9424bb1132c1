/*
 * Exercises the friends list and the add-friends screen as member 1 against the test service's
 * friend rows. Before each test a contacts provider is registered and member 1 is signed in. The
 * list test adds a friend from the device contacts, deletes one through the tile's popup and adds
 * one by phone. The add-friends test tries an unknown number and then a known one. Friend rows
 * changed by a test are put back afterwards, so later tests see the seeded ones.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Friends: the list, adding from the contacts and by phone, removing (Activity_Friends_List, Activity_AddFriends). */
public class FriendsTest extends AppTestCase {
	/**
	 * A copy of the friend rows taken before each test; restoreFriends puts exactly these back, so
	 * adds and deletes made here do not reach other tests.
	 */
	private List<Map<String, String>> seededFriends;

	/** The device's contacts: Kenji (member 3) and a number no member has. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and selection and returns the same two one-value rows; MatrixCursor
		 * rejects a row whose length differs from the column count, so a caller must ask for
		 * exactly one column.
		 */
		@Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { "086-111-2222" });
			c.addRow(new Object[] { "02 555 0199" });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static List<String> names(GridView grid) {
		List<String> l = new ArrayList<>();
		// The adapter is checked on every pass, so a grid with no adapter yet gives an empty list
		// instead of a failure while waitFor polls.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) l.add(text(row(grid, i), R.id.txt_UserName));
		return l;
	}

	/**
	 * Asks the adapter for a fresh view with no recycled one, so a row can be read even when the
	 * grid has not laid it out.
	 */
	static View row(GridView grid, int i) { return grid.getAdapter().getView(i, null, grid); }

	@Before
	public void setUp() {
		seededFriends = new ArrayList<>(service.rows("friend"));
		// Registering under the contacts authority sends the screen's contact query to Contacts
		// above.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		signIn("1");
	}

	@After
	public void restoreFriends() {
		service.rows("friend").clear();
		service.rows("friend").addAll(seededFriends);
	}

	@Test
	public void listAddFromContactsRemoveAndAddByPhone() {
		Activity_Friends_List screen = Robolectric.buildActivity(Activity_Friends_List.class).setup().get();
		GridView friends = screen.findViewById(R.id.PhoneImageGrid), contacts = screen.findViewById(R.id.PhoneImageGrid2);
		// Of the two contact numbers, only the one belonging to a member becomes a tile in the
		// contacts grid.
		waitFor(() -> names(friends).equals(Arrays.asList("Malee")) && names(contacts).equals(Arrays.asList("Kenji")));

		row(contacts, 0).findViewById(R.id.btn_add_friends).performClick();
		// Adding moves Kenji out of the contacts grid and onto the end of the friends grid.
		waitFor(() -> names(friends).equals(Arrays.asList("Malee", "Kenji")) && names(contacts).isEmpty());
		assertEquals("Kenji is now your friend.", ShadowToast.getTextOfLatestToast());

		row(friends, 0).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(AndroidApp.txt_deletefriends1 + "Malee" + AndroidApp.txt_deletefriends2, text(popup, R.id.txt_warn1));
		popup.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> names(friends).equals(Arrays.asList("Kenji")));
		// Deleting Malee removes the friend row from member 1 to member 2.
		assertNull(findFriend("1", "2"));

		((EditText) screen.findViewById(R.id.edt_tel)).setText("089 876 5432");
		screen.findViewById(R.id.btn_AddFriends).performClick();
		waitFor(() -> names(friends).equals(Arrays.asList("Kenji", "Malee")));
		assertNotNull(findFriend("2", "1"));
	}

	@Test
	public void addFriendsScreenAddsByPhoneAndRefusesUnknownNumber() {
		// Both directions are removed so that members 1 and 2 start unconnected; a missing row is
		// a null in the list and removes nothing.
		service.rows("friend").removeAll(Arrays.asList(findFriend("1", "2"), findFriend("2", "1")));
		Activity_AddFriends screen = Robolectric.buildActivity(Activity_AddFriends.class).setup().get();
		assertEquals(AndroidApp.txt_Add_Friend, ((Button) screen.findViewById(R.id.btn_add_friend)).getText().toString());
		EditText tel = screen.findViewById(R.id.edt_tel);

		tel.setText("0811111111");
		screen.findViewById(R.id.btn_add_friend).performClick();
		waitFor(() -> "No member has this phone number.".equals(ShadowToast.getTextOfLatestToast()));

		tel.setText("0898765432");
		screen.findViewById(R.id.btn_add_friend).performClick();
		waitFor(() -> "Malee is now your friend.".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(findFriend("1", "2"));
	}

	static Map<String, String> findFriend(String memId, String friendId) { return find("friend", "Mem_ID", memId, "Friend_ID", friendId); }

	/** The stand-in's first row of the table with these column values, or null. */
	static Map<String, String> find(String table, String... kv) {
		// kv holds column and value pairs in turn, for example Mem_ID, 1, Friend_ID, 2.
		List<Map<String, String>> found = rows(table, kv);
		return found.isEmpty() ? null : found.get(0);
	}
}
