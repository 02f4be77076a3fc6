package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class FacebookMessengerExtractor {
    public static String saveFacebookData(StatusBarNotification sbn, Context context, String appName) {
        return ChatlogSaver.saveNotification(sbn, context, appName);
    }
}
