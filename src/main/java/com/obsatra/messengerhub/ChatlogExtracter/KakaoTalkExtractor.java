package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class KakaoTalkExtractor {
    public static String saveKakaoTalkData(StatusBarNotification sbn, Context context, String appName) {
        return ChatlogSaver.saveNotification(sbn, context, appName);
    }
}
