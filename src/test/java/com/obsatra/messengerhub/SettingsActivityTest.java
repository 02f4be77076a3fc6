package com.obsatra.messengerhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Hub.context());

    @Before
    public void setUp() throws ReflectiveOperationException {
        Hub.newEventBus();
    }

    private Intent openLauncher() {
        Intent launch = Hub.context().getPackageManager().getLaunchIntentForPackage(Hub.context().getPackageName());
        assertEquals(SettingsActivity.class.getName(), launch.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStoresTheDefaultsAndOpensTheTutorialUntilItIsDone() {
        Intent tutorial = openLauncher();
        assertEquals(IntroActivity.class.getName(), tutorial.getComponent().getClassName());
        Set<String> all = new HashSet<>(Arrays.asList(Hub.context().getResources().getStringArray(R.array.service_packages)));
        assertEquals(14, all.size());
        assertEquals(all, prefs.getStringSet("supported_services", null));
        assertTrue(prefs.getBoolean("autopin", false));

        prefs.edit().putBoolean(ContantsClass.TUTORIAL, true).commit();
        assertNull(openLauncher());
    }

    @Test
    public void anUncheckedMessengerIsNotCaptured() {
        openLauncher();
        Set<String> checked = new HashSet<>(prefs.getStringSet("supported_services", null));
        checked.remove("com.whatsapp");
        prefs.edit().putStringSet("supported_services", checked).commit();
        Holder holder = Robolectric.buildService(Holder.class).create().get();
        MyNotifTracking listener = Robolectric.buildService(MyNotifTracking.class).create().get();

        listener.onNotificationPosted(Hub.notification("com.whatsapp", "Ann", "hello", 1));
        listener.onNotificationPosted(Hub.notification("org.telegram.messenger", "Bob", "hi", 1));

        assertEquals(Arrays.asList("tlg-Bob"), holder.mChatTitle);
    }
}
