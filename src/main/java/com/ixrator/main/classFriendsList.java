package com.ixrator.main;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Reads the phone numbers of the device's contacts.
 */
public class classFriendsList {

	/**
	 * All contacts' phone numbers, each reduced to its digits (and a leading +), joined with ":".
	 */
	public String getFriendsList(Context context) {
		StringBuilder all = new StringBuilder();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (all.length() > 0)
					all.append(":");
				all.append(cursor.getString(0).replaceAll("[^0-9+]", ""));
			}
		} finally {
			cursor.close();
		}
		return all.toString();
	}
}
