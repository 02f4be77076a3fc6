package com.obsatra.messengerhub;

import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.obsatra.messengerhub.ChatlogExtracter.ChatlogSaver;
import com.obsatra.messengerhub.ChatlogExtracter.Commons;

public class ViberExtractor {

    private static String TAG = "Viber Extractor";

    public static void saveViberData(StatusBarNotification sbn, Context context, String packageName) {
        Bundle notificationBundle = sbn.getNotification().extras;
        // Logs every non-null extra, which can include message text.
        for (String key : notificationBundle.keySet()) {
            if (sbn.getNotification().extras.get(key) != null) {
                Log.i(TAG, "Notification Property: " + key + " = " + sbn.getNotification().extras.get(key).toString());
            }
        }

        String senderName = null;
        String message = null;

        if (notificationBundle.containsKey(Commons.BUNDLE_ANDROID_TITLE)) {
            // getString returns null for a title that is not a String, such as a styled
            // CharSequence. In that case senderName stays null.
            if (notificationBundle.getString(Commons.BUNDLE_ANDROID_TITLE) != null) {
                senderName = notificationBundle.getString(Commons.BUNDLE_ANDROID_TITLE);
            }
        }
        if (notificationBundle.containsKey(Commons.BUNDLE_ANDROID_TEXT)) {
            if (notificationBundle.get(Commons.BUNDLE_ANDROID_TEXT) != null) {
                // Concatenation turns any CharSequence, spans included, into a plain String.
                message = notificationBundle.get(Commons.BUNDLE_ANDROID_TEXT) + "";
            }

        }

        // Either value may reach saveMessage as null.
        ChatlogSaver.saveMessage(senderName, message, packageName, context);
    }
}
