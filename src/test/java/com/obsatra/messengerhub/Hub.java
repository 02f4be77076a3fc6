package com.obsatra.messengerhub;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.obsatra.messengerhub.ChatlogExtracter.ChatlogSaver;
import com.obsatra.messengerhub.database.MessageThread;
import com.obsatra.messengerhub.database.MessagesDatabaseHelper;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the app's parts for the tests as Android and the accessory framework do.
 */
final class Hub {
    static final int CHANNEL = 951;
    static final String REPLY_KEY = "reply_text";
    static final String REPLY_ACTION = "test.REPLY";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** EventBus's default instance is static and outlives a test; each test starts with a new one. */
    static void newEventBus() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** What ActivityManager reports as running, as the isMyServiceRunning checks read it. */
    static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context(), service);
            infos.add(info);
        }
        Shadows.shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** A messenger's notification with a content intent and, when actions is above 0, that many reply actions. */
    static StatusBarNotification notification(String pkg, String title, CharSequence text, int actions) {
        Context context = context();
        Notification.Builder builder = new Notification.Builder(context, "chats")
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent("test.OPEN_" + pkg), PendingIntent.FLAG_IMMUTABLE));
        for (int i = 0; i < actions; i++) {
            PendingIntent reply = PendingIntent.getBroadcast(context, i, new Intent(REPLY_ACTION).putExtra("index", i), PendingIntent.FLAG_MUTABLE);
            builder.addAction(new Notification.Action.Builder(null, "Reply " + i, reply)
                    .addRemoteInput(new RemoteInput.Builder(REPLY_KEY).build()).build());
        }
        return new StatusBarNotification(pkg, pkg, title.hashCode(), null, Process.myUid(), 0, builder.build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The stored messages of a sender and app, read as ServiceProvider reads them; null without a row. */
    static String[] stored(String sender, String app) {
        ServiceProvider provider = new ServiceProvider(context());
        provider.sqLiteDatabase = new MessagesDatabaseHelper(context()).getReadableDatabase();
        MessageThread thread = provider.getMessageThread(sender, app);
        provider.sqLiteDatabase.close();
        return thread == null ? null : ChatlogSaver.splitMessages(thread.getMessages());
    }

    /** The watch: asks the agent for a connection. */
    static SAPeerAgent connect(ServiceProvider provider) {
        SAPeerAgent watch = new SAPeerAgent();
        watch.requestServiceConnection(provider);
        return watch;
    }
}
