package com.obsatra.messengerhub;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds data gathered from a notification for reuse later; bundle, tag and pendingIntent stay null
 * until assigned.
 */
public class NotificationWear {
    public String id;
    public String packageName;
    public ArrayList<RemoteInput> remoteInputs;
    public PendingIntent pendingIntent;
    public Bundle bundle;
    public String tag;
    public ArrayList<Notification> pages;

    public NotificationWear() {
        // Each instance gets a fresh random UUID, so two objects built from the same notification
        // never share an id.
        this.id = UUID.randomUUID().toString();
        this.packageName = "";
        this.remoteInputs = new ArrayList<>();
        this.pages = new ArrayList<>();
    }
}
