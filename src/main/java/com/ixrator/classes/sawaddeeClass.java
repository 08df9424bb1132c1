/*
 * Two static session helpers. logout wipes the local tables, resets AndroidApp.userID and restarts
 * at Splash in a fresh task. checkParameterApp reloads userID and language from DataBase when
 * either static is null, and falls back to "TH" on failure.
 */
package com.ixrator.classes;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixrator.main.Splash;

public class sawaddeeClass {
    public static boolean logout(Activity c) {
        DataBase db = new DataBase(c);
        db.open();
        db.dropAllTable();
        db.close();

        // Set to "0" rather than null, so checkParameterApp skips the reload afterwards unless
        // AppLanguage is null.
        AndroidApp.userID = "0";

        Intent i = new Intent(c, Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
        c.finish();
        return true;
    }

    public static void checkParameterApp(final Activity c) {

        if (AndroidApp.userID == null || AndroidApp.AppLanguage == null) {
            DataBase db = new DataBase(c);
            db.open();
            try {
                AndroidApp.userID = db.ShowUserID();
                AndroidApp.AppLanguage = db.ShowLanguages();
                AndroidApp.setAppLanguage(AndroidApp.AppLanguage);

                Log.e("set new", "AppLanguage:" + AndroidApp.AppLanguage);
                Log.e("set new", "userID:" + AndroidApp.userID);
            } catch (Exception e) {
                // Reached when a lookup throws. UpdateLng changes only existing tb_User rows, so
                // with none stored "TH" lives only in AndroidApp.
                db.UpdateLng("TH");
                AndroidApp.AppLanguage = "TH";
                AndroidApp.setAppLanguage(AndroidApp.AppLanguage);
            }
            db.close();
        }
    }
}
