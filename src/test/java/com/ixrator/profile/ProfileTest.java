/*
 * Checks the profile screen against the member map from newMember: what it shows, gender in a
 * radio popup, birthday in a date picker, saving, and changing the emoticon group on its own
 * screen. After a save the test reads the same map again, so saved values are expected to land in
 * that map. Failure cases mark one service call down and expect the standard error toast with no
 * dialog left showing.
 */
package com.ixrator.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.main.Activity_Setting_Images_Profile;
import com.ixrator.main.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: the profile screen, its gender popup and birthday picker, and the later emoticon change. */
public class ProfileTest extends AppTestCase {

	private static String text(Activity_Profile p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the static userID the screen loads by, then waits until the name field shows the
	 * member's username, the sign that the load finished.
	 */
	private static Activity_Profile open(Map<String, String> m) {
		AndroidApp.userID = m.get("Mem_ID");
		Activity_Profile p = launch(new Intent(app(), Activity_Profile.class));
		waitFor(() -> text(p, R.id.edt_name).equals(m.get("Mem_Username")));
		return p;
	}

	@Test
	public void profileIsShownEditedAndSaved() {
		AndroidApp.setAppLanguage("JP");
		Map<String, String> m = newMember(); // male, born 1990-05-14
		Activity_Profile p = open(m);
		assertEquals(AndroidApp.txt_profile_name, text(p, R.id.txt_name));
		assertEquals(m.get("Mem_Email"), text(p, R.id.edt_email));
		assertEquals(AndroidApp.txt_Male, text(p, R.id.edt_gender));
		// The loaded birthday shows day/month/year with two-digit day and month.
		assertEquals("14/05/1990", text(p, R.id.edt_birthDay));

		p.findViewById(R.id.edt_gender).performClick();
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		// The popup opens with the stored gender already checked.
		assertTrue(((RadioButton) gender.findViewById(R.id.maleRadioButton)).isChecked());
		((RadioButton) gender.findViewById(R.id.femaleRadioButton)).setChecked(true);
		gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(p, R.id.edt_gender).equals(AndroidApp.txt_Female));

		p.findViewById(R.id.edt_birthDay).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = date.getDatePicker();
		assertEquals(1990, picker.getYear());
		// DatePicker months are zero-based, so 4 is the fifth month.
		assertEquals(4, picker.getMonth());
		assertEquals(14, picker.getDayOfMonth());
		// The month 2 passed here is zero-based and shows as 03. The text set by the picker leaves
		// the day unpadded, while a reload pads it, as the later check shows.
		date.updateDate(2001, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(p, R.id.edt_birthDay).equals("5/03/2001"));

		((EditText) p.findViewById(R.id.edt_name)).setText("Nok Noi");
		p.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your profile was saved.".equals(ShadowToast.getTextOfLatestToast()));
		// The saved values reach the member map, with gender stored as F and the birthday as
		// year-month-day.
		assertEquals("Nok Noi", m.get("Mem_Username"));
		assertEquals("F", m.get("Mem_Gender"));
		assertEquals("2001-03-05", m.get("Mem_Birthday"));

		Activity_Profile again = open(m);
		// A fresh screen loads from the service, so this shows the change was stored.
		assertEquals("05/03/2001", text(again, R.id.edt_birthDay));
		assertEquals(AndroidApp.txt_Female, text(again, R.id.edt_gender));
	}

	@Test
	public void emoticonIsChangedFromTheProfile() {
		AndroidApp.setAppLanguage("EN");
		Map<String, String> m = newMember();
		// Starting from group 1 makes the later change to 3 visible.
		m.put("EmoGroup_ID", "1");
		DataBase db = new DataBase(app());
		db.open();
		db.createDB();
		db.InsertUser(m.get("Mem_ID"), "", m.get("Mem_Email"), "EN", "");
		Activity_Profile p = open(m);
		p.findViewById(R.id.tab5).performClick();
		Activity_Setting_Images_Profile pick = launch(shadowOf(p).getNextStartedActivity());
		GridView groups = pick.findViewById(R.id.PhoneImageGrid);
		GridView emos = pick.findViewById(R.id.PhoneImageGrid_sub);
		// Three groups are expected, and three emoticons for the group shown first.
		waitFor(() -> groups.getAdapter() != null && groups.getChildCount() == 3);
		assertEquals(3, emos.getAdapter().getCount());

		((ViewGroup) groups.getChildAt(2)).getChildAt(0).performClick();
		// Tapping the third group loads its emoticons, and the first image path ends in the robot
		// file.
		assertTrue(((Map<?, ?>) emos.getAdapter().getItem(0)).get("Emo_Img").toString().endsWith("/e_robot_happy.png"));
		pick.findViewById(R.id.btn_save).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Your profile picture was saved.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("3", m.get("EmoGroup_ID"));

		((ViewGroup) groups.getChildAt(0)).getChildAt(0).performClick();
		// With the update call down, choosing the first group must not be saved, so the stored
		// group stays 3.
		service.down.add("UpdateEmoticonProfile");
		try {
			pick.findViewById(R.id.btn_save).performClick();
			// Counting toasts keeps this failure apart from the next one, which waits for a count
			// of 2.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			service.down.remove("UpdateEmoticonProfile");
		}
		assertEquals("3", m.get("EmoGroup_ID"));

		service.down.add("GetEmoticonGroup");
		try {
			// With the group list down, opening the picker must show the error and close its
			// waiting dialog.
			launch(new Intent(app(), Activity_Setting_Images_Profile.class));
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			service.down.remove("GetEmoticonGroup");
		}
	}

	@Test
	public void profileLoadOrSaveThatFailsSaysSo() {
		AndroidApp.setAppLanguage("EN");
		Map<String, String> m = newMember();
		// userID is set directly, because open() would wait for a name that a failed load never
		// shows.
		AndroidApp.userID = m.get("Mem_ID");
		service.down.add("MemberProfile");
		try {
			Activity_Profile p = launch(new Intent(app(), Activity_Profile.class));
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
			p.findViewById(R.id.edt_birthDay).performClick(); // nothing loaded: no picker
			assertTrue(!(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
		} finally {
			service.down.remove("MemberProfile");
		}

		Activity_Profile p = open(m);
		// Toasts are reset so the earlier error text cannot satisfy the save failure's wait.
		ShadowToast.reset();
		service.down.add("MemberUpdateProfile");
		try {
			p.findViewById(R.id.btn_save).performClick();
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			service.down.remove("MemberUpdateProfile");
		}
	}
}
