/*
 * Two tests follow a phone number from entry through an SMS code check: once during registration,
 * and once as a change from the profile with the country picker. Codes are read from the service's
 * otp table with otpOf, so the tests type the code the service actually issued. Screens are
 * launched one by one, and a result is carried back by hand with receiveResult, from the country
 * picker and the SMS screen to the number screen and from there to the profile. A failing code
 * request is forced with service.down and put back in a finally block.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.profile.Activity_Profile;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: phone check by SMS code at registration, phone change from the profile with the country picker. */
public class PhoneTest extends AppTestCase {

	/**
	 * Returns the code of the first otp row whose number ends with the key, or null if none does.
	 * Matching on the end makes the key independent of country code and leading zero: "089 555
	 * 0101" is stored as 66895550101, which the key "895550101" matches.
	 */
	private static String otpOf(String key) {
		for (Map<String, String> r : service.rows("otp")) if (r.get("Mem_Mobile").endsWith(key)) return r.get("OTP");
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registrationPhoneIsConfirmedBySmsCode() {
		// English is set so the toasts and dialog texts match the English strings checked below.
		AndroidApp.setAppLanguage("EN");
		Map<String, String> m = newMember();
		String id = m.get("Mem_ID"), email = m.get("Mem_Email");
		DataBase db = LoginTest.tables();
		// The temporary user kept in the local database is where the typed number is stored, as
		// ShowTempPhone shows afterwards.
		db.InsertTempUser(id, "Nok", "secret99", email, "F", "5/3/2001", "");
		Intent start = new Intent(app(), Activity_SendPhoneNumber.class)
				.putExtra("Mem_ID", id).putExtra("Mem_Email", email).putExtra("Mem_Phone", "");
		Activity_SendPhoneNumber send = launch(start);
		// The number screen starts with country code 66 and its flag.
		assertEquals("+(66)", ((TextView) send.findViewById(R.id.txtCountryCode)).getText().toString());
		assertEquals(R.drawable.flang_th, shadowOf(send.findViewById(R.id.btn_selectCountry).getBackground()).getCreatedFromResId());
		type(send, R.id.edt_phone_number, "089 555 0101");
		send.findViewById(R.id.btn_submit).performClick();
		Intent confirm = waitForStarted(send);
		assertEquals("Please wait for SMS", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_ConfirmSMS.class.getName(), confirm.getComponent().getClassName());
		// The confirm screen gets the number as typed and the country code as a separate extra.
		assertEquals("089 555 0101", confirm.getStringExtra("Phone_number"));
		assertEquals("66", confirm.getStringExtra("Code"));
		assertEquals(id, confirm.getStringExtra("Mem_ID"));
		assertEquals("089 555 0101", db.ShowTempPhone());

		Activity_ConfirmSMS sms = launch(confirm);
		assertEquals(AndroidApp.txt_TextWarning_OTP, ((TextView) sms.findViewById(R.id.txtWarning)).getText().toString());
		String code = otpOf("895550101");
		// The wrong code is chosen so it can never equal the issued one.
		type(sms, R.id.edt_otp, code.equals("0000") ? "1111" : "0000");
		sms.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "Incorrect OTP code. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(sms).getNextStartedActivity());
		type(sms, R.id.edt_otp, code);
		sms.findViewById(R.id.btn_submit).performClick();
		Intent next = waitForStarted(sms);
		assertEquals(Activity_Selecet_Images_Profile.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("Mem_ID"));
		// Once confirmed, the member row holds the country code joined with the number without its
		// spaces and leading zero: "089 555 0101" becomes 66895550101.
		assertEquals("66895550101", m.get("Mem_Mobile"));
		assertEquals("66", m.get("Mem_CountryCode"));

		// Started again with the number kept in the temporary profile, it offers to go on with it.
		send = launch(start.putExtra("Mem_Phone", "089 555 0101"));
		// Started with a number already kept, the screen asks first whether to go on with it, and
		// yes goes straight to the confirm screen.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("089 555 0101"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("089 555 0101", waitForStarted(send).getStringExtra("Phone_number"));
	}

	@Test
	public void profilePhoneIsChangedWithCountryPickerAndSmsCode() {
		AndroidApp.setAppLanguage("EN");
		Map<String, String> m = newMember();
		m.put("Mem_Mobile", "66812340000");
		AndroidApp.userID = m.get("Mem_ID");
		Activity_Profile profile = launch(new Intent(app(), Activity_Profile.class));
		EditText tel = profile.findViewById(R.id.edt_telephone);
		waitFor(() -> tel.getText().toString().equals("66812340000"));
		tel.performClick();
		IntentForResult toPhone = shadowOf(profile).getNextStartedActivityForResult();
		// The profile passes the country code of the stored mobile to the number screen.
		assertEquals("66", toPhone.intent.getStringExtra("paramPhoneCode"));
		Activity_SendPhoneNumber2 phone = launch(toPhone.intent);
		assertEquals(AndroidApp.txt_ok, ((TextView) phone.findViewById(R.id.btn_submit)).getText().toString());

		phone.findViewById(R.id.btn_selectCountry).performClick();
		IntentForResult toCountry = shadowOf(phone).getNextStartedActivityForResult();
		Activity_SelectCountry countries = launch(toCountry.intent);
		// The picker lists ten countries before any filter.
		assertEquals(10, ((ListView) countries.findViewById(R.id.historylist)).getAdapter().getCount());
		// The filter matches inside names, so "ia" keeps three countries.
		type(countries, R.id.filter_text, "ia");
		ListView filtered = countries.findViewById(R.id.historylist);
		waitFor(() -> filtered.getChildCount() == 3);
		assertEquals("CAMBODIA", ((TextView) filtered.getChildAt(0).findViewById(R.id.historytext)).getText().toString());
		assertEquals("MALAYSIA", ((TextView) filtered.getChildAt(2).findViewById(R.id.historytext)).getText().toString());
		type(countries, R.id.filter_text, "jap");
		ListView japan = countries.findViewById(R.id.historylist);
		waitFor(() -> japan.getChildCount() == 1);
		ImageView flag = japan.getChildAt(0).findViewById(R.id.imgFlang);
		assertEquals(R.drawable.flang_jp, shadowOf(flag.getDrawable()).getCreatedFromResId());
		japan.getChildAt(0).performClick();
		assertTrue(countries.isFinishing());
		// The picker's result is handed back to the number screen by hand, which then shows code
		// 81 and its flag.
		shadowOf(phone).receiveResult(toCountry.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+(81)", ((TextView) phone.findViewById(R.id.txtCountryCode)).getText().toString());
		assertEquals(R.drawable.flang_jp, shadowOf(phone.findViewById(R.id.btn_selectCountry).getBackground()).getCreatedFromResId());
		Activity_SelectCountry again = launch(toCountry.intent); // Hong Kong's dial code is 852
		type(again, R.id.filter_text, "hong");
		ListView hongKong = again.findViewById(R.id.historylist);
		waitFor(() -> hongKong.getChildCount() == 1);
		hongKong.getChildAt(0).performClick();
		assertEquals("852", shadowOf(again).getResultIntent().getStringExtra("param_country_code"));
		// Started directly with code 852, the number screen shows that country's flag.
		Activity_SendPhoneNumber2 hkPhone = launch(new Intent(toPhone.intent).putExtra("paramPhoneCode", "852"));
		assertEquals(R.drawable.flang_hk, shadowOf(hkPhone.findViewById(R.id.btn_selectCountry).getBackground()).getCreatedFromResId());

		type(phone, R.id.edt_phone_number, "090-1234-5678");
		phone.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
		IntentForResult toSms = shadowOf(phone).getNextStartedActivityForResult();
		// The number sent on is the chosen code joined with the number without dashes and leading
		// zero: 81 and "090-1234-5678" give 819012345678.
		assertEquals("819012345678", toSms.intent.getStringExtra("Phone_number"));
		assertNull("the code comes by SMS only", toSms.intent.getStringExtra("OTP"));
		Activity_ConfirmSMS2 sms = launch(toSms.intent);
		type(sms, R.id.edt_otp, "x");
		sms.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "Incorrect OTP code. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the SMS screen open.
		assertFalse(sms.isFinishing());
		for (int resend = 0; resend < 2; resend++) { // each resend asks for the same full number
			// Old codes for the number are removed first, so the count afterwards shows exactly
			// one new request per resend.
			service.rows("otp").removeAll(rows("otp", "Mem_Mobile", "819012345678"));
			sms.strDatenew = "01/01/2000 00:00"; // the three minutes are over
			// Clearing the toasts keeps a "Success" from the previous loop pass from ending this
			// wait.
			ShadowToast.reset();
			sms.findViewById(R.id.btn_resend).performClick();
			waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, rows("otp", "Mem_Mobile", "819012345678").size());
		}
		service.down.add("ReturnOTP");
		try { // a later request that fails says so on both screens, and the number screen stays
			String error = "Error. Cannot connect server. Please try again later";
			sms.strDatenew = "01/01/2000 00:00";
			sms.findViewById(R.id.btn_resend).performClick();
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			// The number screen's own request fails the same way, and it starts no SMS screen.
			phone.findViewById(R.id.btn_submit).performClick();
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(phone).peekNextStartedActivityForResult());
		} finally {
			service.down.remove("ReturnOTP");
		}
		// The issued code is found by the number's last ten digits.
		type(sms, R.id.edt_otp, otpOf("9012345678"));
		sms.findViewById(R.id.btn_submit).performClick();
		waitFor(sms::isFinishing);
		assertNull("the service checked the code and used it", otpOf("9012345678"));
		// Results go back by hand from the SMS screen to the number screen, which then finishes,
		// and from there to the profile, which puts the new number in its field.
		shadowOf(phone).receiveResult(toSms.intent, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		assertTrue(phone.isFinishing());
		shadowOf(profile).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("819012345678", tel.getText().toString());

		// Saving the profile writes both the new number and its country code to the member row.
		profile.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your profile was saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("819012345678", m.get("Mem_Mobile"));
		assertEquals("81", m.get("Mem_CountryCode"));
	}
}
