package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class SignalExtractor {
    public static String saveSignalData(StatusBarNotification sbn, Context context, String appName) {
        return ChatlogSaver.saveNotification(sbn, context, appName);
    }
}
