package com.obsatra.messengerhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app once as its hosts do and prints what the watch received; asserts nothing. Left out
 * of the test run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = (Application) Hub.context();

        // Android opens the launcher, then starts Holder as StartupReceiver asks after a boot.
        Robolectric.buildActivity(SettingsActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(Holder.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Android creates the notification listener and hands it a WhatsApp notification.
        MyNotifTracking listener = Robolectric.buildService(MyNotifTracking.class).create().get();
        Hub.running(Holder.class, MyNotifTracking.class);
        listener.onNotificationPosted(Hub.notification("com.whatsapp", "Ann", "Are you coming?", 1));

        // The accessory framework creates the agent; the watch connects and sends its codes.
        ServiceProvider provider = new ServiceProvider(app);
        SAPeerAgent watch = Hub.connect(provider);
        watch.send(Hub.CHANNEL, "rqnt");
        watch.received(Hub.CHANNEL, 2, 5000);
        watch.send(Hub.CHANNEL, "clAnn-Whatsapp");
        watch.received(Hub.CHANNEL, 3, 5000);
        watch.send(Hub.CHANNEL, "nm0-Ann-WhatsApp-On my way");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("The watch received: " + watch.received(Hub.CHANNEL, 4, 5000));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            Bundle results = RemoteInput.getResultsFromIntent(sent);
            if (results != null) {
                System.out.println("WhatsApp's reply intent carries: " + results.getCharSequence(Hub.REPLY_KEY));
            }
        }
    }
}
