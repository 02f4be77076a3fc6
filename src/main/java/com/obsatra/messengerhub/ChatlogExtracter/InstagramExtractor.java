package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class InstagramExtractor {
    public static String saveInstagramData(StatusBarNotification sbn, Context context, String appName) {
        return ChatlogSaver.saveNotification(sbn, context, appName);
    }
}
