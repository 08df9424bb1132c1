package com.google.android.gcm.demo.app;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM messaging.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Base URL of the demo server.
     */
    public static final String SERVER_URL = "";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "WhatNews";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.ixrator.main.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Intent's extra that contains the user the message belongs to.
     */
    public static final String EXTRA_USER = "user";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param user user the message belongs to.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String user, String message) {
        // Every receiver of this app registered for this action gets the broadcast, so the action
        // string must match the intent filter of whatever screen shows the message.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The user and message are put into the extras as given, so either may arrive as null.
        // Only this app's own receivers get the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
