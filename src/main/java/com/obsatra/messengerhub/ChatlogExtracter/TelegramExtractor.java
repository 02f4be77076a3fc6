package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class TelegramExtractor {
    public static String saveTelegramData(StatusBarNotification sbn, Context context, String appName) {
        return ChatlogSaver.saveNotification(sbn, context, appName);
    }
}
