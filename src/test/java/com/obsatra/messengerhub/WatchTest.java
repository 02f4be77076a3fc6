package com.obsatra.messengerhub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import com.obsatra.messengerhub.ChatlogExtracter.Commons;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The watch's jobs: Holder, MyNotifTracking and ServiceProvider joined by EventBus, and the watch
 * stand-in connected to ServiceProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final Application app = (Application) Hub.context();
    private ServiceController<Holder> holderController;
    private Holder holder;
    private MyNotifTracking listener;
    private ServiceProvider provider;
    private SAPeerAgent watch;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Hub.newEventBus();
        PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        holderController = Robolectric.buildService(Holder.class).create();
        holder = holderController.get();
        listener = Robolectric.buildService(MyNotifTracking.class).create().get();
        Hub.running(Holder.class, MyNotifTracking.class);
        provider = new ServiceProvider(app);
        watch = Hub.connect(provider);
    }

    private List<String> received(int count) throws InterruptedException {
        return watch.received(Hub.CHANNEL, count, 5000);
    }

    private void assertNothingMoreThan(int count) throws InterruptedException {
        assertEquals(count, watch.received(Hub.CHANNEL, count + 1, 300).size());
    }

    private void capture(String pkg, String title, String text) {
        listener.onNotificationPosted(Hub.notification(pkg, title, text, 1));
    }

    @Test
    public void aCapturedNotificationReachesTheWatchAndTheChatLog() throws InterruptedException {
        watch.send(Hub.CHANNEL, "rqnt");
        assertEquals(Arrays.asList("zero"), received(1));

        capture("com.whatsapp", "Ann", "hello");

        assertEquals(Arrays.asList("zero", "am1", "wsa-Ann"), received(3));
        assertArrayEquals(new String[]{"hello"}, Hub.stored("Ann", "Whatsapp"));
    }

    @Test
    public void rescanListsTheActiveNotifications() throws InterruptedException {
        shadowOf(listener).addActiveNotification(Hub.notification("com.whatsapp", "Ann", "hello", 1));

        watch.send(Hub.CHANNEL, "pnrq");

        assertEquals(Arrays.asList("am1", "wsa-Ann"), received(2));

        // The repeated conversation is taken once, and the scan goes on past a title that isn't a String.
        StatusBarNotification styled = Hub.notification("com.whatsapp", "Bob", "hi", 1);
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Bob"));
        for (StatusBarNotification sbn : Arrays.asList(Hub.notification("com.whatsapp", "Ann", "hello again", 1), styled,
                Hub.notification("org.telegram.messenger", "Cid", "hey", 1))) {
            shadowOf(listener).addActiveNotification(sbn);
        }
        watch.send(Hub.CHANNEL, "pnrq");
        assertEquals(Arrays.asList("wsa-Ann", "wsa-", "tlg-Cid"), holder.mChatTitle);
    }

    @Test
    public void threadListNeedsHolderAndTheListener() throws InterruptedException {
        Hub.running(MyNotifTracking.class);
        watch.send(Hub.CHANNEL, "rqnt");
        assertEquals(Arrays.asList("e1"), received(1));

        Hub.running(Holder.class);
        watch.send(Hub.CHANNEL, "rqnt");
        assertEquals(Arrays.asList("e1", "e2"), received(2));
    }

    @Test
    public void replySendsTheMessageThroughTheThreadsAction() throws InterruptedException {
        capture("com.whatsapp", "Ann", "are you coming?");

        watch.send(Hub.CHANNEL, "nm0-Ann-WhatsApp-on my way - soon");

        assertEquals("test.OPEN_com.whatsapp", shadowOf(app).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent reply = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Hub.REPLY_ACTION, reply.getAction());
        assertEquals("on my way - soon", RemoteInput.getResultsFromIntent(reply).getCharSequence(Hub.REPLY_KEY).toString());
        assertEquals(Arrays.asList("e0"), received(1));

        holder.mActionList.get(0).actionIntent.cancel();
        watch.send(Hub.CHANNEL, "nm0-Ann-WhatsApp-hello?");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNothingMoreThan(1);
    }

    @Test
    public void deleteDropsTheThreadAndSendsTheNewList() throws InterruptedException {
        capture("com.whatsapp", "Ann", "hello");
        capture("org.telegram.messenger", "Bob", "hi");
        watch.send(Hub.CHANNEL, "wtsa");

        watch.send(Hub.CHANNEL, "dl0-Ann-WhatsApp");

        assertEquals(Arrays.asList("am1", "tlg-Bob"), received(2));
        assertEquals(Arrays.asList("tlg-Bob"), holder.mChatTitle);
        assertEquals(Arrays.asList("org.telegram.messenger"), holder.mPackageNames);
    }

    @Test
    public void chatLogSendsTheStoredMessagesOfThatSenderAndApp() throws InterruptedException {
        capture("com.whatsapp", "Ann", "first");
        capture("com.whatsapp", "Ann", "second");

        watch.send(Hub.CHANNEL, "clNobody-Whatsapp");
        watch.send(Hub.CHANNEL, "clAnn-WhatsApp");

        assertEquals(Arrays.asList("msgfirst<br> <br> second"), received(1));
        assertNothingMoreThan(1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Commons.secondVersionActivationKey, false));
    }

    @Test
    public void openAppStartsAnInstalledMessenger() {
        ComponentName telegram = new ComponentName("org.telegram.messenger", "org.telegram.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(telegram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(telegram, launcher);

        watch.send(Hub.CHANNEL, "line");
        watch.send(Hub.CHANNEL, "tlgr");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(telegram, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void holderStoppingTellsTheWatch() throws InterruptedException {
        watch.send(Hub.CHANNEL, "wtsa");

        holderController.destroy();

        assertEquals(Arrays.asList("e2"), received(1));
    }

    @Test
    public void theAgentSubscribesOnFirstDataAndIgnoresDataAfterADrop() throws InterruptedException {
        capture("com.whatsapp", "Ann", "hello");
        assertNothingMoreThan(0);
        watch.send(Hub.CHANNEL, "wtsa");
        capture("com.whatsapp", "Bob", "hi");
        assertEquals(Arrays.asList("am2", "wsa-Ann", "wsa-Bob"), received(3));

        watch.disconnect();
        ShadowLooper.idleMainLooper();
        assertFalse(EventBus.getDefault().isRegistered(provider));
        capture("com.whatsapp", "Cid", "hey");
        watch.send(Hub.CHANNEL, "dl0-Ann-WhatsApp");

        assertEquals(Arrays.asList("wsa-Ann", "wsa-Bob", "wsa-Cid"), holder.mChatTitle);
        assertNothingMoreThan(3);
    }
}
