/*
 * Runs as a sticky foreground service that keeps a table of chat threads and answers EventBus
 * commands against it. Threads arrive as NotificationPackage events and are stored across four
 * parallel lists (title, package, reply action, notification) that share one index, so every add
 * or delete must touch all four in step. String events drive the rest: "request" republishes the
 * title list, "dl…" deletes a thread, and "nm…" opens the thread's app and, one second later,
 * fires that thread's reply action with the given text. Every change is announced by posting the
 * title list itself back on the bus.
 */
package com.obsatra.messengerhub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Holder extends Service {

    /**
     * Index i in each of these four lists refers to the same thread; the delete, send and merge
     * paths all rely on that alignment.
     */
    List<StatusBarNotification> mSavedNotificationList = new ArrayList<>();
    List<NotificationCompat.Action> mActionList = new ArrayList<>();
    List<String> mPackageNames = new ArrayList<>();
    List<String> mChatTitle = new ArrayList<>();
    StatusBarNotification mStatusBarNotificationArray[];

    String NOTIFICATION_CHANNEL_NAME = "Persistent Notification";
    String NOTIFICATION_CHANNEL_DESCRIPTION = "This channel is for the persistent notification of Chat Hub";
    String NOTIFICATION_CHANNEL_ID = "Sticky";

    /**
     * Created in the constructor, so delayed tasks run on the looper of the thread that built the
     * service.
     */
    private Handler mHandler;
    private int mSafeLaunch = 0;

    public Holder() {
        mHandler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard stops a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.d("From Holder Service", "registering");
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Handles text commands, choosing the branch by the first two characters; a message shorter
     * than two characters throws before any branch runs. Text matching no branch, such as the
     * "exit" this service posts in onDestroy, does nothing.
     */
    public void onEvent(final String msg) {
        String mAppPackage = "non";
        Log.d("From Holder Service", msg);

        if (msg.substring(0, 2).equalsIgnoreCase("dl")) {
            // Format is "dl<index>-<thread>-<app>", split at the first two dashes: for
            // "dl3-Family-Telegram" the target is "3-Family-Telegram", the dashes sit at 1 and 8,
            // giving index 3, thread "Family" and app "Telegram". Index and thread must contain no
            // dash.
            final String mTarget = msg.substring(2);
            Log.d("Service delete", mTarget);
            int mDashIndex1 = mTarget.indexOf("-");
            int mDashIndex2 = mTarget.indexOf("-", mDashIndex1 + 1);
            final int mIndex = Integer.parseInt(mTarget.substring(0, mDashIndex1));
            final String mThread = mTarget.substring(mDashIndex1 + 1, mDashIndex2);
            final String mApp = mTarget.substring(mDashIndex2 + 1);

            // Maps a display name to a package; a name not listed leaves "non", which fails the
            // package check below, so nothing is removed.
            switch (mApp) {
                case "WhatsApp":
                case "Whatsapp":
                    mAppPackage = "com.whatsapp";
                    break;
                case "Line":
                    mAppPackage = "jp.naver.line.android";
                    break;
                case "Telegram":
                    mAppPackage = "org.telegram.messenger";
                    break;
                case "KakaoTalk":
                    mAppPackage = "com.kakao.talk";
                    break;
                case "Messenger":
                case "Facebook Messenger Lite":
                    mAppPackage = "com.facebook.mlite";
                    break;
                case "Hangout":
                case "Hangouts":
                    mAppPackage = "com.google.android.talk";
                    break;
                case "BBM":
                    mAppPackage = "com.bbm";
                    break;
                case "Signal":
                    mAppPackage = "org.thoughtcrime.securesms";
                    break;
                case "Textra":
                    mAppPackage = "com.textra";
                    break;
                case "GG Messenger":
                case "Android Message":
                case "Android Messages":
                    mAppPackage = "com.google.android.apps.messaging";
                    break;
                case "Go SMS":
                    mAppPackage = "com.jb.gosms";
                    break;
                case "Chomp":
                case "ChompSMS":
                    mAppPackage = "com.p1.chompsms";
                    break;
                case "Instagram":
                    mAppPackage = "com.instagram.android";
                    break;
            }
            // Both checks confirm that the index still names the intended thread: the stored title
            // without its first four characters must equal the thread name, and the stored package
            // must match, both case-insensitively. An index outside the list throws.
            if (mChatTitle.get(mIndex).substring(4).equalsIgnoreCase(mThread)) {
                if (mPackageNames.get(mIndex).equalsIgnoreCase(mAppPackage)) {
                    Log.d("Target Deleting", "Correct target, let's delete");
                    // The same position is removed from all four lists so they stay aligned; later
                    // threads shift down by one, and the posted title list shows the new order.
                    mChatTitle.remove(mIndex);
                    mPackageNames.remove(mIndex);
                    mActionList.remove(mIndex);
                    mSavedNotificationList.remove(mIndex);
                    EventBus.getDefault().post(mChatTitle);
                }
            }
        } else if (msg.equalsIgnoreCase("request")) {
            EventBus.getDefault().post(mChatTitle);
        } else if(msg.substring(0,2).equalsIgnoreCase("nm")){
            // Format is "nm<index>-<thread>-<app>-<message>"; only the first three dashes split,
            // so the message may contain dashes: "nm0-Family-Line-see-you" yields index 0, thread
            // "Family", app "Line" and message "see-you".
            String mContent = msg.substring(2);
            int mDashIndex1 = mContent.indexOf("-");
            int mDashIndex2 = mContent.indexOf("-", mDashIndex1 + 1);
            int mDashIndex3 = mContent.indexOf("-", mDashIndex2+1);
            final int mIndex = Integer.parseInt(mContent.substring(0, mDashIndex1));
            final String mThread = mContent.substring(mDashIndex1+1, mDashIndex2);
            final String mApp = mContent.substring(mDashIndex2+1, mDashIndex3);
            final String mMessage = mContent.substring(mDashIndex3+1);
            Log.d("Thread index: ", mIndex+ "");
            Log.d("Thread: ", mThread);
            Log.d("App:", mApp);
            Log.d("Message", mMessage);
            // Same name-to-package table as the delete branch; an app added to one must be added
            // to the other, or one command will ignore it.
            switch (mApp) {
                case "WhatsApp":
                case "Whatsapp":
                    mAppPackage = "com.whatsapp";
                    break;
                case "Line":
                    mAppPackage = "jp.naver.line.android";
                    break;
                case "Telegram":
                    mAppPackage = "org.telegram.messenger";
                    break;
                case "KakaoTalk":
                    mAppPackage = "com.kakao.talk";
                    break;
                case "Messenger":
                case "Facebook Messenger Lite":
                    mAppPackage = "com.facebook.mlite";
                    break;
                case "Hangout":
                case "Hangouts":
                    mAppPackage = "com.google.android.talk";
                    break;
                case "BBM":
                    mAppPackage = "com.bbm";
                    break;
                case "Signal":
                    mAppPackage = "org.thoughtcrime.securesms";
                    break;
                case "Textra":
                    mAppPackage = "com.textra";
                    break;
                case "GG Messenger":
                case "Android Message":
                case "Android Messages":
                    mAppPackage = "com.google.android.apps.messaging";
                    break;
                case "Chomp":
                case "ChompSMS":
                    mAppPackage = "com.p1.chompsms";
                    break;
                case "Go SMS":
                    mAppPackage = "com.jb.gosms";
                    break;
                case "Instagram":
                    mAppPackage = "com.instagram.android";
                    break;
            }
            Log.d("identify",mChatTitle.get(mIndex).substring(4));
            Log.d("Identify",mPackageNames.get(mIndex));
            if(mChatTitle.get(mIndex).substring(4).equalsIgnoreCase(mThread)){
                Log.d("Getting in", "1");
                if(mPackageNames.get(mIndex).equalsIgnoreCase(mAppPackage)){
                    Log.d("Getting in", "2");
                    // WhatsApp and Signal are opened through their saved notification via callApp;
                    // Telegram and every other package except BBM and com.facebook.mlite through
                    // the package's launcher intent; BBM and com.facebook.mlite are not opened at
                    // all. A package with no launcher intent is skipped without error.
                    if(!mPackageNames.get(mIndex).equalsIgnoreCase("com.whatsapp") && !mPackageNames.get(mIndex).equalsIgnoreCase("org.thoughtcrime.securesms")) {
                        if (mPackageNames.get(mIndex).equalsIgnoreCase("org.telegram.messenger")) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");
                            if (launchIntent != null) {
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(launchIntent);
                            }
                        } else if (!mPackageNames.get(mIndex).equalsIgnoreCase("com.bbm") && !mPackageNames.get(mIndex).equalsIgnoreCase("com.facebook.mlite")) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mPackageNames.get(mIndex));
                            if (launchIntent != null) {
                                Log.d("Launching: ", mPackageNames.get(mIndex));
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(launchIntent);
                            }
                        }
                    }else{
                        callApp(mSavedNotificationList.get(mIndex), mPackageNames.get(mIndex));
                    }
                    // SEND INTENT
                    final NotificationCompat.Action globalAction = mActionList.get(mIndex);
                    // Fires the reply 1000 ms after the app is brought up, on the Handler's
                    // thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The thread's index may have moved, or the thread gone, within the delay.
                            int index = mActionList.indexOf(globalAction);
                            if (index >= 0) {
                                sendIntent(index, mMessage);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }


    /**
     * Fires the thread's reply action with mMessage as the answer to every RemoteInput the action
     * declares, the way a reply typed into the notification would arrive. mIndex must be a current
     * position in mActionList.
     */
    public void sendIntent(int mIndex, String mMessage){
        NotificationCompat.Action mAction = mActionList.get(mIndex);
        Intent localIntent = new Intent();
        Bundle mBundle = new Bundle();

        try {
            //Fill the bundle with the message for every RemoteInput of the action
            for(RemoteInput remoteIn : mAction.getRemoteInputs()){

                Log.i("Remote Input",""+remoteIn.getLabel());
                mBundle.putCharSequence(remoteIn.getResultKey(), mMessage);

            }

        } catch (Exception e) {
            // An error while filling the bundle is only logged; the send below still goes ahead
            // with whatever the bundle holds.
            Log.e("SendIntent Error",e.toString());
        }
        //Add the callback paramters to the local Intent
        RemoteInput.addResultsToIntent(mAction.getRemoteInputs(), localIntent, mBundle);

        try {
            // If the PendingIntent has been cancelled, the method returns without posting
            // "success", so listeners hear only of sends that were dispatched.
            mAction.actionIntent.send(getApplicationContext(), 0, localIntent);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            return;
        }

        EventBus.getDefault().post("success");
    }

    /**
     * Merges a batch from NotificationPackage, whose four lists are read at the same index i. A
     * title already stored is added again only when the first stored thread with that title (found
     * by indexOf) has another package. Example: with [T/a] stored, the batch [T/a, T/b, U/a] skips
     * T/a and appends T/b and U/a.
     */
    public void onEvent(NotificationPackage mPackage) {
        Log.d("From Holder Service", "pageaaa");
        for(int i=0; i<mPackage.mLocalChatTitle.size(); i++){
            //Check if it contains mChatTitle.get(i)
            if(mChatTitle.contains(mPackage.mLocalChatTitle.get(i))) {
                //If it is
                //Check if at least that index has the same package
                int threadIndex = mChatTitle.indexOf(mPackage.mLocalChatTitle.get(i));
                if (mPackageNames.get(threadIndex).equalsIgnoreCase(mPackage.mLocalPackageNames.get(i))) {
                    //The thread is duplicated, don't add
                    Log.d("This is a", "duplicated thread");
                } else {
                    //Add the thread correctly, packages is not the same;
                    mChatTitle.add(mPackage.mLocalChatTitle.get(i));
                    mPackageNames.add(mPackage.mLocalPackageNames.get(i));
                    mActionList.add(mPackage.mLocalActionList.get(i));
                    mSavedNotificationList.add(mPackage.mLocalNotifications.get(i));
                }
            }else{
                //New thread, add it
                mChatTitle.add(mPackage.mLocalChatTitle.get(i));
                mPackageNames.add(mPackage.mLocalPackageNames.get(i));
                mActionList.add(mPackage.mLocalActionList.get(i));
                mSavedNotificationList.add(mPackage.mLocalNotifications.get(i));
            }
            // Posted inside the loop, once per incoming entry, so a batch of three posts the list
            // three times and an empty batch posts nothing.
            EventBus.getDefault().post(mChatTitle);
        }
    }

    public void updateChatLists() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of a sticky service delivers a null intent, which is ignored here; only the
        // two ContantsClass actions do anything.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ContantsClass.ACTION.STARTFOREGROUND_ACTION)) {
                    showNotification();
                }
                if (intent.getAction().equals(ContantsClass.ACTION.STOPFOREGROUND_ACTION)) {
                    // Drops the foreground state and its notification, then stops the service,
                    // which leads to onDestroy.
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Posted while still registered, so this service's own onEvent(String) also receives
        // "exit" and ignores it, since no prefix matches.
        EventBus.getDefault().post("exit");
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    public void showNotification() {

        // The channel must exist before a notification is posted to it on Android 8 and later;
        // creating it again with the same id is allowed.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_holder_title))
                .setTicker(getString(R.string.notification_holder_title))
                .setContentText(getString(R.string.notification_holder_text))
                .setSubText(getString(R.string.notification_subtext))
                .setOngoing(true)
                .setSmallIcon(R.drawable.notification).build();
        // Puts the service in the foreground under the fixed id from ContantsClass; the ongoing
        // flag keeps the user from swiping the notification away.
        startForeground(ContantsClass.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notification);
    }


    /**
     * Opens an app by firing the content intent of its saved notification, the PendingIntent a tap
     * on it would fire, with NEW_TASK set and the notification's extras added as remote-input
     * results. A cancelled intent is only logged.
     */
    public void callApp(StatusBarNotification sbn, String pkg) {
        final NotificationWear mNotificationWear = new NotificationWear();
        mNotificationWear.pendingIntent = sbn.getNotification().contentIntent;
        mNotificationWear.bundle = sbn.getNotification().extras;
        RemoteInput[] remoteInputs = new RemoteInput[mNotificationWear.remoteInputs.size()];
        final Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RemoteInput.addResultsToIntent(remoteInputs, localIntent, mNotificationWear.bundle);
        try {
            mNotificationWear.pendingIntent.send(this, 0, localIntent);
        } catch (PendingIntent.CanceledException e) {
            Log.e("Error", "replyToLastNotification error: " + e.getLocalizedMessage());
        }
    }

    public void createNotificationChannel(){
        // IMPORTANCE_MIN keeps the persistent notification quiet and low in the shade;
        // NotificationChannel exists only from API 26.
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        mChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);

        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(mChannel);
    }

}
