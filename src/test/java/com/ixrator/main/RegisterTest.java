/*
 * Drives sign-up end to end under Robolectric. Each register test reaches the form through the
 * login screen's sign-up button, fills it with fill, submits it, and then checks the started
 * intent, the toasts and dialogs, the fake service's member rows and the local DataBase. Adding a
 * call name to service.down makes that service call fail, so every such change is undone in a
 * finally block. The last two tests launch the emoticon picker directly for a new member and check
 * that a group is saved and Home opens, or that load and save failures are reported and the picker
 * stays usable.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 7: registration by e-mail and the first emoticon choice. */
public class RegisterTest extends AppTestCase {
	/**
	 * Controller of the register screen that fill built most recently, kept so a test can recreate
	 * the activity and read the new instance through get().
	 */
	private ActivityController<Activity_Register> screen;

	/** Opens the register screen from the login screen and fills it in. */
	private Activity_Register fill(String name, String email, int gender, boolean agree) {
		// The screen is reached through the login screen's button rather than built bare, so it
		// gets the intent the app itself would send.
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.btn_signup).performClick();
		// The intent that the sign-up click started is taken from the login shadow and used to
		// build the register screen, keeping whatever extras the login screen added.
		screen = Robolectric.buildActivity(Activity_Register.class, shadowOf(login).getNextStartedActivity()).setup();
		Activity_Register reg = screen.get();
		((EditText) reg.findViewById(R.id.edt_username)).setText(name);
		((EditText) reg.findViewById(R.id.edt_email)).setText(email);
		((EditText) reg.findViewById(R.id.edt_password)).setText("secret99");
		((Spinner) reg.findViewById(R.id.edt_Gender)).setSelection(gender);
		// The birthday is not typed: clicking the field shows a date dialog, which is then fetched
		// as the latest dialog.
		reg.findViewById(R.id.edt_Birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from zero, so 2001, 2, 5 is 5 March 2001, which the first test
		// expects as "5/3/2001" on screen and "2001-03-05" in the member row.
		picker.updateDate(2001, 2, 5);
		// Only the positive button writes the picked date back into the field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(agree);
		// The condition holds at once, so the call is there for the waiting itself, letting queued
		// work from the spinner and the date dialog run before the form is handed back.
		waitFor(() -> true);
		return reg;
	}

	@Test
	public void registerByEmailOpensEmoticonPicker() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = LoginTest.tables();
		// nanoTime makes the address new on each run, so the service does not refuse it as already
		// registered and the row search below matches only this member.
		String email = "new" + System.nanoTime() + "@example.com";
		Activity_Register reg = fill("Nok", email, 2, true);
		assertEquals("5/3/2001", ((android.widget.TextView) reg.findViewById(R.id.edt_Birthday)).getText().toString());
		reg.findViewById(R.id.btn_submit).performClick();
		// The register request runs in a background task, so the test waits for the screen to
		// start its next activity and takes that intent.
		Intent next = waitForStarted(reg);

		Map<String, String> m = null;
		// Scans the service's member table for the new address; because the address is unique, at
		// most one row matches.
		for (Map<String, String> r : service.rows("member")) if (email.equals(r.get("Mem_Email"))) m = r;
		assertEquals(Activity_Selecet_Images_Profile.class.getName(), next.getComponent().getClassName());
		// The new member id travels to the picker as the Mem_ID extra, and it is also kept locally
		// as the current user with one temporary user row.
		assertEquals(m.get("Mem_ID"), next.getStringExtra("Mem_ID"));
		assertEquals("Nok", m.get("Mem_Username"));
		// Gender index 2, chosen in fill, is stored as "F".
		assertEquals("F", m.get("Mem_Gender"));
		assertEquals("2001-03-05", m.get("Mem_Birthday"));
		assertEquals("secret99", m.get("Mem_Password"));
		assertEquals(m.get("Mem_ID"), db.ShowUserID());
		assertEquals(1, db.getTmpUser().getCount());
	}

	@Test
	public void emptyOrInvalidFieldsAreRefused() {
		// Thai is set so that the first gender entry is the Thai placeholder; the toasts asserted
		// below are still in English.
		AndroidApp.setAppLanguage("TH");
		DataBase db = LoginTest.tables();
		Activity_Register reg = fill("", "a" + System.nanoTime() + "@example.com", 1, true);
		// Counts the dialogs shown so far, so the check below proves that the two refused submits
		// opened none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		reg.findViewById(R.id.btn_submit).performClick(); // no name: nothing happens
		((EditText) reg.findViewById(R.id.edt_username)).setText("Nok");
		((Spinner) reg.findViewById(R.id.edt_Gender)).setSelection(0);
		waitFor(() -> true);
		reg.findViewById(R.id.btn_submit).performClick(); // gender left at the (Thai) placeholder
		// A blank name and the placeholder gender are both refused silently, with no dialog and no
		// toast.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(0, ShadowToast.shownToastCount());

		((Spinner) reg.findViewById(R.id.edt_Gender)).setSelection(1);
		waitFor(() -> true);
		((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(false);
		// With the agree box cleared, the submit ends in a toast.
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("You not Agree.", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(true);
		((EditText) reg.findViewById(R.id.edt_email)).setText("nok@example");
		// An address with no dot after the @ fails the local format check, and the dialog count
		// stays the same.
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("Your e-mail not correct format.", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		((EditText) reg.findViewById(R.id.edt_email)).setText("malee@example.com");
		reg.findViewById(R.id.btn_submit).performClick(); // the service refuses a known e-mail
		// The duplicate check is made by the service, so the toast only appears after the
		// background request returns.
		waitFor(() -> "This e-mail is already registered.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals("no profile is kept to go on with", 0, db.getTmpUser().getCount());
	}

	@Test
	public void failedOrInterruptedSignUpKeepsNoProfile() {
		AndroidApp.setAppLanguage("EN");
		DataBase db = LoginTest.tables();
		Activity_Register reg = fill("Nok", "n" + System.nanoTime() + "@example.com", 2, true);
		// Makes the RegisterData call fail, so the screen shows its connection error instead of
		// moving on.
		service.down.add("RegisterData");
		try { // no connection: the screen says so
			reg.findViewById(R.id.btn_submit).performClick();
			waitFor(() -> "Error. Cannot connect server. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(reg).getNextStartedActivity());
			assertEquals(0, db.getTmpUser().getCount());
		} finally {
			// Removed in finally so that a failed assertion does not leave the service down for
			// the rest of the run.
			service.down.remove("RegisterData");
		}
		// The second submit goes to a working service.
		reg.findViewById(R.id.btn_submit).performClick();
		screen.recreate(); // the screen is turned before the reply comes
		// The task belongs to the old instance reg, so the test waits for that task to finish and
		// then checks that the recreated screen still shows its form.
		waitFor(() -> reg.registerTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(screen.get().findViewById(R.id.btn_submit).isShown());
	}

	@Test
	public void firstEmoticonChoiceIsSavedAndOpensHome() {
		AndroidApp.setAppLanguage("EN");
		// newMember returns the service's own row for the new member, so the EmoGroup_ID checks
		// read after the save see what the server stored.
		Map<String, String> m = newMember();
		Intent intent = new Intent(app(), Activity_Selecet_Images_Profile.class).putExtra("Mem_ID", m.get("Mem_ID"));
		Activity_Selecet_Images_Profile pick = launch(intent);
		assertEquals(AndroidApp.txt_Done, ((Button) pick.findViewById(R.id.btn_save)).getText().toString());
		GridView groups = pick.findViewById(R.id.PhoneImageGrid);
		GridView emos = pick.findViewById(R.id.PhoneImageGrid_sub);
		// Waits until the three group cells are laid out; getChildAt returns null before layout.
		waitFor(() -> groups.getAdapter() != null && groups.getChildCount() == 3);
		assertEquals(3, emos.getAdapter().getCount());
		// Before any tap, the lower grid shows the first group's emoticons.
		assertTrue(emoImg(emos, 0).endsWith("/e_smile_happy.png"));

		((ViewGroup) groups.getChildAt(1)).getChildAt(0).performClick();
		// Tapping the second group's cell swaps the lower grid to that group's emoticons, which
		// are again three.
		assertEquals(3, emos.getAdapter().getCount());
		assertTrue(emoImg(emos, 2).endsWith("/e_cat_hungry.png"));
		pick.findViewById(R.id.btn_save).performClick();
		Intent next = waitForStarted(pick);
		assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
		// The second group cell is stored as group "2".
		assertEquals("2", m.get("EmoGroup_ID"));

		Map<String, String> other = newMember(); // the next account taps Done without choosing
		Activity_Selecet_Images_Profile again = launch(new Intent(app(), Activity_Selecet_Images_Profile.class).putExtra("Mem_ID", other.get("Mem_ID")));
		GridView shown = again.findViewById(R.id.PhoneImageGrid);
		waitFor(() -> shown.getAdapter() != null);
		again.findViewById(R.id.btn_save).performClick();
		waitForStarted(again);
		// Pressing Done without a choice stores the first group, "1".
		assertEquals("1", other.get("EmoGroup_ID"));
	}

	@Test
	public void failedEmoticonLoadOrSaveIsToldAndKeepsThePicker() {
		AndroidApp.setAppLanguage("EN");
		Map<String, String> m = newMember();
		Intent intent = new Intent(app(), Activity_Selecet_Images_Profile.class).putExtra("Mem_ID", m.get("Mem_ID"));
		// Makes the group load fail when the picker opens.
		service.down.add("GetEmoticonGroup");
		try {
			launch(intent);
			// The toast count starts from zero in each test, so exactly one toast means only the
			// load failure was reported.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			// The progress dialog is closed even after a failed load.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			service.down.remove("GetEmoticonGroup");
		}

		// A fresh picker is launched for the same member now that the service works again.
		Activity_Selecet_Images_Profile pick = launch(intent);
		GridView groups = pick.findViewById(R.id.PhoneImageGrid);
		waitFor(() -> groups.getAdapter() != null && groups.getChildCount() == 3);
		((ViewGroup) groups.getChildAt(1)).getChildAt(0).performClick();
		service.down.add("SaveEmoticon");
		try {
			pick.findViewById(R.id.btn_save).performClick();
			// The count reaches 2 because the load-failure toast from the first launch still
			// counts.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("Error. Cannot connect server. Please try again later", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(pick).getNextStartedActivity());
		} finally {
			service.down.remove("SaveEmoticon");
		}
		// Retrying keeps the group tapped earlier, so the saved group is "2" and Home opens.
		pick.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity_Home.class.getName(), waitForStarted(pick).getComponent().getClassName());
		assertEquals("2", m.get("EmoGroup_ID"));
	}

	/**
	 * Adapter items are maps whose Emo_Img entry holds an image path, and the cast to that map
	 * type is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static String emoImg(GridView grid, int i) {
		return (String) ((Map<String, Object>) grid.getAdapter().getItem(i)).get("Emo_Img");
	}
}
