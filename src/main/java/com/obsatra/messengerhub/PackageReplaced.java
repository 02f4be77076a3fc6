package com.obsatra.messengerhub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReplaced extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, Holder.class);
        startIntent.setAction("com.obsatra.messengerhub.startforeground");
        // Starts Holder with the startforeground action; on Android 8 and later Holder must then
        // call startForeground promptly.
        context.startForegroundService(startIntent);
    }
}
