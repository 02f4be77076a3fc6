package com.obsatra.messengerhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HolderTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        Hub.newEventBus();
    }

    @Test
    public void startForegroundShowsTheStickyNotificationAndStopEndsIt() {
        ServiceController<Holder> controller = Robolectric.buildService(Holder.class,
                new Intent(ContantsClass.ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
        Holder holder = controller.get();

        Notification notification = shadowOf(holder).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(ContantsClass.NOTIFICATION_ID.FOREGROUND_SERVICE, shadowOf(holder).getLastForegroundNotificationId());
        assertEquals("Sticky", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(holder.getSystemService(NotificationManager.class).getNotificationChannel("Sticky"));

        controller.withIntent(new Intent(ContantsClass.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 2);
        assertTrue(shadowOf(holder).isForegroundStopped());
        assertTrue(shadowOf(holder).isStoppedBySelf());
    }

    @Test
    public void bootAndUpdateStartHolderInTheForeground() {
        Application app = (Application) Hub.context();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(action, started);
            assertEquals(Holder.class.getName(), started.getComponent().getClassName());
            assertEquals(ContantsClass.ACTION.STARTFOREGROUND_ACTION, started.getAction());
        }
        assertNull(shadowOf(app).getNextStartedService());
    }
}
