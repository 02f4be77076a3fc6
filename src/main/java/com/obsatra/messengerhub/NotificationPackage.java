/*
 * Holds the notifications, reply actions, package names and chat keys that MyNotifTracking posts
 * on the EventBus, with each field replaced by the service's own list.
 */
package com.obsatra.messengerhub;

import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationPackage {
    List<StatusBarNotification> mLocalNotifications = new ArrayList<>();
    List<NotificationCompat.Action> mLocalActionList = new ArrayList<>();
    List <String> mLocalPackageNames = new ArrayList<>();
    List <String> mLocalChatTitle = new ArrayList<>();
}
