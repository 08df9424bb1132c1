package com.google.android.gcm.demo.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ixrator.main.R;

/**
 * Records whether the device's registration id is known on the server. The app sends the id to
 * its server itself (SOAP UpdateToken), so nothing is posted here.
 */
public final class ServerUtilities {

    public static void register(Context context, String regId) {
        Log.i(CommonUtilities.TAG, "registered on server (regId = " + regId + ")");
        GCMRegistrar.setRegisteredOnServer(context, true);
        CommonUtilities.displayMessage(context, null, context.getString(R.string.server_registered));
    }

    public static void unregister(Context context, String regId) {
        Log.i(CommonUtilities.TAG, "unregistered on server (regId = " + regId + ")");
        GCMRegistrar.setRegisteredOnServer(context, false);
        CommonUtilities.displayMessage(context, null, context.getString(R.string.server_unregistered));
    }
}
