/*
 * Drives the language chooser end to end: with Thai set beforehand, a tap on the Japanese button
 * must switch the app language to JP and start the login screen, and that screen must then show
 * the Japanese login and forgotten-password texts.
 */
package com.ixrator.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ixrator.AppTestCase;
import com.ixrator.classes.AndroidApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseLanguagesTest extends AppTestCase {

	@Test
	public void japaneseButtonSetsTextsAndOpensLogin() {
		// Thai is set and its login text saved first, so the last assertion proves the text really
		// changed rather than already being Japanese.
		AndroidApp.setAppLanguage("TH");
		String thaiLogin = AndroidApp.txt_Login;
		Activity_ChooseLanguages chooser = Robolectric.buildActivity(Activity_ChooseLanguages.class).setup().get();
		((Button) chooser.findViewById(R.id.btn_jan)).performClick();

		assertEquals("JP", AndroidApp.AppLanguage);
		Intent next = waitForStarted(chooser);
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
		Activity_Login login = launch(next);
		String shown = ((Button) login.findViewById(R.id.btn_login)).getText().toString();
		assertEquals(AndroidApp.txt_Login, shown);
		assertEquals(AndroidApp.txt_ForgetPass, ((TextView) login.findViewById(R.id.txt_forgetpassword)).getText().toString());
		org.junit.Assert.assertNotEquals(thaiLogin, shown);
	}
}
