package com.obsatra.messengerhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the jobs rest on: how titles, app names and chat logs are formed, which action and which
 * notifications are taken, and how Holder merges threads.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Holder holder;
    private MyNotifTracking listener;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Hub.newEventBus();
        PreferenceManager.setDefaultValues(Hub.context(), R.xml.preferences, false);
        holder = Robolectric.buildService(Holder.class).create().get();
        listener = Robolectric.buildService(MyNotifTracking.class).create().get();
    }

    private static String name(String title, boolean group) {
        StatusBarNotification sbn = Hub.notification("com.whatsapp", title, "text", 0);
        sbn.getNotification().extras.putBoolean("android.isGroupConversation", group);
        return MyNotifTracking.extractName(sbn);
    }

    @Test
    public void extractNameGivesTheGroupOfAGroupConversationElseTheSender() {
        assertEquals("Team", name("Team (2): Ann Lee", true));
        assertEquals("Ann Lee", name("Team (2): Ann Lee", false));
        assertEquals("Ann", name("Ann (2 messages)", false));
        assertEquals("Team", name("Ann @ Team", true));
        assertEquals("Team", name("Team: Ann", true));
        assertEquals("Ann", name("Ann:", true));
        assertEquals("Jose", name("José", false));
        assertEquals("안나", name("안나", false));
        assertEquals("Анна Ли", name("Анна Ли", false));
        StatusBarNotification untitled = Hub.notification("com.whatsapp", "x", "text", 0);
        untitled.getNotification().extras.remove(Notification.EXTRA_TITLE);
        assertEquals("", MyNotifTracking.extractName(untitled));
    }

    @Test
    public void watchAppNamesMapToStoredAppNamesAndLogsJoinWithBreaks() {
        ServiceProvider provider = new ServiceProvider(Hub.context());
        assertEquals("Hangouts", provider.adjustAppName("Hangout"));
        assertEquals("non", provider.adjustAppName("whatsapp"));

        assertEquals("a<br> <br> b<br> <br> c", provider.mergeStringListWithBreak(Arrays.asList("a", "b", "c")));
        assertEquals("", provider.mergeStringListWithBreak(Collections.<String>emptyList()));
    }

    @Test
    public void theReplyActionIsChosenByApp() {
        listener.onNotificationPosted(Hub.notification("com.whatsapp", "Ann", "hi", 2));
        listener.onNotificationPosted(Hub.notification("com.kakao.talk", "Bob", "hi", 2));
        listener.onNotificationPosted(Hub.notification("com.kakao.talk", "Cid", "hi", 1));
        listener.onNotificationPosted(Hub.notification("com.google.android.apps.messaging", "Dee", "hi", 1));

        assertEquals(Arrays.asList("wsa-Ann", "kao-Bob", "kao-Cid"), holder.mChatTitle);
        assertEquals("Reply 0", holder.mActionList.get(0).getTitle());
        assertEquals("Reply 1", holder.mActionList.get(1).getTitle());
        assertEquals("Reply 0", holder.mActionList.get(2).getTitle());
    }

    @Test
    public void onlyQualifyingNotificationsAreTaken() {
        listener.onNotificationPosted(Hub.notification("org.telegram.messenger", "Telegram", "2 new", 1));
        StatusBarNotification spanned = Hub.notification("org.telegram.messenger", "Ann", "hi", 1);
        spanned.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Ann"));
        listener.onNotificationPosted(spanned);
        listener.onNotificationPosted(Hub.notification("com.google.android.talk", "Ann", "hi", 2));
        listener.onNotificationPosted(Hub.notification("com.bbm", "Bob", "hi", 1));
        listener.onNotificationPosted(Hub.notification("com.example.chat", "Cid", "hi", 1));
        assertTrue(holder.mChatTitle.isEmpty());

        PendingIntent reply = PendingIntent.getBroadcast(Hub.context(), 9, new Intent(Hub.REPLY_ACTION), PendingIntent.FLAG_MUTABLE);
        Notification.Action wearReply = new Notification.Action.Builder(null, "Wear reply", reply)
                .addRemoteInput(new RemoteInput.Builder(Hub.REPLY_KEY).build()).build();
        Notification wearable = new Notification.Builder(Hub.context(), "chats").setSmallIcon(R.drawable.notification)
                .setContentTitle("Bob").extend(new Notification.WearableExtender().addAction(wearReply)).build();
        StatusBarNotification bbm = new StatusBarNotification("com.bbm", "com.bbm", 1, null, Process.myUid(), 0,
                wearable, Process.myUserHandle(), null, 0);
        listener.onNotificationPosted(bbm);
        assertEquals(Arrays.asList("bbm-"), holder.mChatTitle);
        assertEquals("Wear reply", holder.mActionList.get(0).getTitle());

        PreferenceManager.getDefaultSharedPreferences(Hub.context()).edit().putBoolean("autopin", false).commit();
        listener.onNotificationPosted(Hub.notification("com.whatsapp", "Ann", "hi", 1));
        assertEquals(Arrays.asList("bbm-"), holder.mChatTitle);
    }

    @Test
    public void holderKeepsOneThreadPerTitleAndApp() {
        NotificationPackage threads = new NotificationPackage();
        StatusBarNotification lite = Hub.notification("com.facebook.mlite", "Ann", "hi", 1);
        StatusBarNotification orca = Hub.notification("com.facebook.orca", "Ann", "hi", 1);
        threads.mLocalChatTitle = new ArrayList<>(Arrays.asList("mes-Ann", "mes-Ann", "mes-Ann"));
        threads.mLocalPackageNames = new ArrayList<>(Arrays.asList("com.facebook.mlite", "com.facebook.mlite", "com.facebook.orca"));
        threads.mLocalNotifications = new ArrayList<>(Arrays.asList(lite, lite, orca));
        threads.mLocalActionList = new ArrayList<>(Arrays.asList(null, null, null));

        EventBus.getDefault().post(threads);

        assertEquals(Arrays.asList("mes-Ann", "mes-Ann"), holder.mChatTitle);
        assertEquals(Arrays.asList("com.facebook.mlite", "com.facebook.orca"), holder.mPackageNames);
        assertEquals(Arrays.asList(lite, orca), holder.mSavedNotificationList);
    }
}
