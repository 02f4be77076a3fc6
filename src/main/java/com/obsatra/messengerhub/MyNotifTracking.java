/*
 * Listens for notifications from a fixed set of messaging packages, takes one reply action from
 * each, asks a per-package extractor for the conversation title, and posts the results as a
 * NotificationPackage on the default EventBus. onNotificationPosted handles one arriving
 * notification while the "autopin" preference is on, and findNewThread rescans all active
 * notifications when a "pin" string event arrives. Both clear the four shared lists first and then
 * fill them only through addDetails, with one call per accepted action. The posted package holds
 * these same list objects, so the next clear() also empties what subscribers were given.
 */
package com.obsatra.messengerhub;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.common.base.CharMatcher;
import com.obsatra.messengerhub.ChatlogExtracter.AndroidMessageExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.ChompSMSExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.FacebookMessengerExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.HangoutsExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.InstagramExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.KakaoTalkExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.LineExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.SignalExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.TelegramExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.TextraExtractor;
import com.obsatra.messengerhub.ChatlogExtracter.WhatsappExtractor;

import de.greenrobot.event.EventBus;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class MyNotifTracking extends NotificationListenerService {
    static final String TAG = "Tracking";

    /**
     * Notifications accepted in the current pass, one entry per addDetails call, so a notification
     * with two remote-input wearable actions is stored twice.
     */
    List <StatusBarNotification> mSavedNotificationList = new ArrayList<>();
    /**
     * Reply actions, each appended just before its addDetails call, so position k here matches
     * position k in mSavedNotificationList and mPackageNames.
     */
    List <NotificationCompat.Action> mActionList = new ArrayList<>();
    /**
     * Package name of each saved notification, kept index-aligned with mSavedNotificationList.
     */
    List <String> mPackageNames = new ArrayList<>();
    /**
     * Keys of the form appCode + "-" + title, such as "tlg-Anna" for an org.telegram.messenger
     * notification titled "Anna". Unlike the other lists, it gains an entry only when the
     * extractor returns a non-null title other than "NULL", so its positions need not match
     * theirs.
     */
    List <String> mChatTitle = new ArrayList<>();

    /**
     * Overwritten from the "autopin" preference on every posted notification before it is read, so
     * this initial value is never the one tested.
     */
    Boolean mAutoPin = true;

    /**
     * Called by EventBus for String events once onCreate has registered the service. The match on
     * "pin" ignores case, and any other string is only logged.
     */
    public void onEvent(String msg) {
        Log.d(TAG, msg);
        if (msg.equalsIgnoreCase("pin")) {
            findNewThread();
        }
    }

    /**
     * Runs for every posted notification. It first keeps Holder running; then, only with autopin
     * on, it filters by package, preference and per-app quirks, gathers the reply actions through
     * addDetails, and posts a NotificationPackage that describes this notification alone.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The Holder check and start happen for any package, even when autopin is off.
        if (!isMyServiceRunning(Holder.class)){
            Intent holderService = new Intent(this, Holder.class);
            holderService.setAction("com.obsatra.messengerhub.startforeground");
            startService(holderService);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // default value
        mAutoPin = prefs.getBoolean("autopin",true);

        // With autopin off, the lists are left untouched and nothing is posted.
        if (mAutoPin) {
            // Clearing first means the posted package covers only this one notification, not
            // earlier ones.
            mSavedNotificationList.clear();
            mActionList.clear();
            mChatTitle.clear();
            mPackageNames.clear();
            // This allowlist also accepts com.facebook.mlite and com.instagram.android, which the
            // findNewThread list lacks.
            if (sbn.getPackageName().equalsIgnoreCase("com.whatsapp") || sbn.getPackageName().equalsIgnoreCase("org.telegram.messenger") ||
                    sbn.getPackageName().equalsIgnoreCase("com.facebook.orca") || sbn.getPackageName().equalsIgnoreCase("com.facebook.mlite") ||
                    sbn.getPackageName().equalsIgnoreCase("jp.naver.line.android") || sbn.getPackageName().equalsIgnoreCase("com.kakao.talk") ||
                    sbn.getPackageName().equalsIgnoreCase("com.google.android.talk") || sbn.getPackageName().equalsIgnoreCase("com.bbm")
                    || sbn.getPackageName().equalsIgnoreCase("org.thoughtcrime.securesms") || sbn.getPackageName().equalsIgnoreCase("com.textra")
                    || sbn.getPackageName().equalsIgnoreCase("com.google.android.apps.messaging") || sbn.getPackageName().equalsIgnoreCase("com.jb.gosms")
                    || sbn.getPackageName().equalsIgnoreCase("com.instagram.android") || sbn.getPackageName().equalsIgnoreCase("com.p1.chompsms")) {
                // Package names ticked in settings. A null set means none was ever saved, and the
                // condition below then rejects every notification.
                Set<String> checkedServices = prefs.getStringSet("supported_services", null);

                // Instagram passes even when unchecked, as long as the set exists. Messenger
                // (orca) never passes here. Telegram notifications titled "Telegram" or "" are
                // skipped, and so are those whose EXTRA_TITLE is missing or not a plain String.
                // Hangouts notifications carrying summary text are skipped.
                if (checkedServices != null && (checkedServices.contains(sbn.getPackageName()) || sbn.getPackageName().equalsIgnoreCase("com.instagram.android")) &&
                        !sbn.getPackageName().equalsIgnoreCase("com.facebook.orca") &&
                        !(sbn.getPackageName().equalsIgnoreCase("org.telegram.messenger") &&
                                Objects.toString(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE), "").equalsIgnoreCase("Telegram")) &&
                        !(sbn.getPackageName().equalsIgnoreCase("org.telegram.messenger") && Objects.toString(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE), "").equalsIgnoreCase("")) &&
                        !(sbn.getPackageName().equalsIgnoreCase("com.google.android.talk") && sbn.getNotification().extras.containsKey(Notification.EXTRA_SUMMARY_TEXT))) {
                    Log.d(TAG, "Receiving request");

                    Log.d(TAG, "Notification action count: " + NotificationCompat.getActionCount(sbn.getNotification()));
                    // A com.google.android.talk notification with exactly two actions is dropped.
                    // A com.bbm notification passes only when it has wearable extensions, so
                    // com.bbm always takes the wearable branch.
                    if (!(sbn.getPackageName().equalsIgnoreCase("com.google.android.talk") && NotificationCompat.getActionCount(sbn.getNotification()) == 2) &&
                            !(sbn.getPackageName().equalsIgnoreCase("com.bbm") && !sbn.getNotification().extras.containsKey("android.wearable.EXTENSIONS"))) {
                        // Wearable actions are preferred whenever the extension key is present,
                        // and then the regular action list is not consulted even if the wearable
                        // list yields nothing.
                        if (sbn.getNotification().extras.containsKey("android.wearable.EXTENSIONS")) {
                            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(sbn.getNotification());
                            List <NotificationCompat.Action> actions = wearableExtender.getActions();
                            if (actions != null) {
                                // Each action carrying remote inputs gets its own addDetails call,
                                // so the extractor also runs once per such action.
                                for (NotificationCompat.Action act : actions) {
                                    if ((act != null) && (act.getRemoteInputs()) != null) {
                                        mActionList.add(act);
                                        addDetails(sbn, 0);
                                    } else {
                                        Log.d(TAG, "Notification doesn't contain remote input");
                                    }
                                }
                            } else {
                                Log.d(TAG, "Action = null");
                            }
                        } else if (NotificationCompat.getActionCount(sbn.getNotification()) > 0) {
                            NotificationCompat.Action action = returnAction(sbn);
                            if (action != null) {
                                mActionList.add(action);
                                addDetails(sbn, 0);
                            }
                        }

                        // The package is always built, but it is posted only when at least one
                        // chat title was recorded, so a notification whose extractor returned null
                        // or "NULL" produces no event.
                        NotificationPackage mPackage = new NotificationPackage();
                        mPackage.mLocalNotifications = mSavedNotificationList;
                        mPackage.mLocalActionList = mActionList;
                        if (mChatTitle.size() != 0) {
                            mPackage.mLocalChatTitle = mChatTitle;
                            mPackage.mLocalPackageNames = mPackageNames;
                            EventBus.getDefault().post(mPackage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removal changes none of the lists; only the superclass handling runs.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Registration here is what lets onEvent receive "pin". onDestroy undoes it, and the two must
     * stay paired or the bus keeps a reference to a destroyed service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        Log.d(TAG, "is created");
    }

    /**
     * Returns the superclass binder unchanged, which the system uses to connect the listener; this
     * override only adds a log line.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "on Bind");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rescans all active notifications in array order. Unlike onNotificationPosted, it posts once
     * per accepted notification without clearing in between, so each event carries everything
     * gathered so far and is sent even when no title or action was added. A notification is
     * skipped only when its immediate successor is from the same package and names the same
     * conversation: for [A com.whatsapp titled "X", B com.whatsapp titled "X", C
     * org.telegram.messenger titled "Y"], A is skipped while B and C are kept.
     */
    public void findNewThread() {
        mSavedNotificationList.clear();
        mActionList.clear();
        mChatTitle.clear();
        mPackageNames.clear();
        StatusBarNotification[] mList = getActiveNotifications();
        boolean mHasNext;
        // The last notification has no successor, so nextSbn stays equal to sbn and the duplicate
        // check is skipped for it.
        for (int i = 0; i < mList.length; i++) {
            StatusBarNotification sbn = mList[i];
            StatusBarNotification nextSbn = mList[i];
            if (i != mList.length - 1) {
                nextSbn = mList[i + 1];
                mHasNext = true;
            } else {mHasNext = false;}

            // This list omits com.facebook.mlite and com.instagram.android, so a rescan never
            // picks those up.
            if (sbn.getPackageName().equalsIgnoreCase("com.whatsapp") || sbn.getPackageName().equalsIgnoreCase("org.telegram.messenger") ||
                    sbn.getPackageName().equalsIgnoreCase("com.facebook.orca") ||
                    sbn.getPackageName().equalsIgnoreCase("jp.naver.line.android") || sbn.getPackageName().equalsIgnoreCase("com.kakao.talk") ||
                    sbn.getPackageName().equalsIgnoreCase("com.google.android.talk") || sbn.getPackageName().equalsIgnoreCase("com.bbm")
                    || sbn.getPackageName().equalsIgnoreCase("org.thoughtcrime.securesms") || sbn.getPackageName().equalsIgnoreCase("com.textra")
                    || sbn.getPackageName().equalsIgnoreCase("com.google.android.apps.messaging") || sbn.getPackageName().equalsIgnoreCase("com.jb.gosms")
                    || sbn.getPackageName().equalsIgnoreCase("com.p1.chompsms")) {

                // Skip this notification when the next one is the same conversation of the same app
                if (mHasNext) {if (sbn.getNotification().extras.containsKey("android.selfDisplayName")) {
                    // The skip happens before the supported_services check, and the scan goes on
                    // with the next notification.
                    if (sbn.getNotification().extras.getString("android.selfDisplayName").equalsIgnoreCase(nextSbn.getNotification().extras.getString("android.selfDisplayName"))
                            && sbn.getPackageName().equalsIgnoreCase(nextSbn.getPackageName())) {
                        Log.d(TAG, "Found duplicate");
                        continue;
                    }
                }
                    else {
                        // A title that isn't a plain String reads as null and is never a duplicate.
                        String mTitle = sbn.getNotification().extras.getString("android.title");
                        // Titles are compared ignoring case, so "Bob" and "BOB" from the same
                        // package count as one conversation.
                        if (mTitle != null && mTitle.equalsIgnoreCase(nextSbn.getNotification().extras.getString("android.title"))
                                && sbn.getPackageName().equalsIgnoreCase(nextSbn.getPackageName())) {
                            Log.d(TAG, "Found duplicate");
                            continue;
                        }
                    }
                }

                // The preference is read again for every candidate notification inside the loop.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Set <String> checkedServices = prefs.getStringSet("supported_services",null);

                // Here a ticked package is the only condition. There is no com.instagram.android
                // pass, and the com.facebook.orca, org.telegram.messenger title and summary-text
                // exclusions of onNotificationPosted do not apply.
                if (checkedServices != null && checkedServices.contains(sbn.getPackageName())) {
                    Log.d(TAG, "Receiving request");
                // Wearable actions take precedence as in onNotificationPosted. This branch passes
                // the array index to addDetails while the fallback passes 0, which only changes
                // the log line.
                if (sbn.getNotification().extras.containsKey("android.wearable.EXTENSIONS")) {
                    NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(sbn.getNotification());
                    List<NotificationCompat.Action> actions = wearableExtender.getActions();
                    if (actions != null) {
                        for (NotificationCompat.Action act : actions) {
                            if ((act != null) && (act.getRemoteInputs()) != null) {
                                    mActionList.add(act);
                                    addDetails(sbn, i);
                            } else { Log.d(TAG, "It doesn't even contain action"); }
                        }
                    } else { Log.d(TAG, "Action = null"); }
                } else if (NotificationCompat.getActionCount(sbn.getNotification()) > 0) {
                    NotificationCompat.Action action = returnAction(sbn);
                    if (action != null) {
                        mActionList.add(action);
                        addDetails(sbn, 0);
                    }

                }
                // Posting sits inside the services check, so every ticked notification sends an
                // event. Unticked ones are still compared for duplicates but send none.
                NotificationPackage mPackage = new NotificationPackage();
                mPackage.mLocalNotifications = mSavedNotificationList;
                mPackage.mLocalActionList = mActionList;
                mPackage.mLocalChatTitle = mChatTitle;
                mPackage.mLocalPackageNames = mPackageNames;
                EventBus.getDefault().post(mPackage);
                }
            }
        }
    }

    /**
     * Records one accepted action's notification. The notification and its package are always
     * appended, then the extractor's title, if any, becomes a chat key; the index is used only in
     * the log message.
     */
    public void addDetails(StatusBarNotification sbn, int index) {
        mSavedNotificationList.add(sbn);
        mPackageNames.add(sbn.getPackageName());
        // The extractor returns "" rather than null for com.facebook.orca, com.bbm and packages it
        // has no case for, such as com.jb.gosms, so those still add keys like "mes-", "bbm-" or
        // "gos-".
        String mTitle = extractCorrectNotificationInfo(sbn.getPackageName(), sbn);
        if (mTitle != null) {
            String mAppCode;
            // The switch compares case-sensitively, unlike the equalsIgnoreCase filters. Both
            // com.facebook.orca and com.facebook.mlite map to "mes", and anything unmatched
            // becomes "non".
            switch (sbn.getPackageName()){
                case "com.whatsapp":
                    mAppCode = "wsa";
                    break;
                case "org.telegram.messenger":
                    mAppCode = "tlg";
                    break;
                case "com.facebook.orca":
                    mAppCode = "mes";
                    break;
                case "com.facebook.mlite":
                    mAppCode = "mes";
                    break;
                case "jp.naver.line.android":
                    mAppCode = "lin";
                    break;
                case "com.kakao.talk":
                    mAppCode = "kao";
                    break;
                case "com.google.android.talk":
                    mAppCode = "hng";
                    break;
                case "com.bbm":
                    mAppCode = "bbm";
                    break;
                case "org.thoughtcrime.securesms":
                    mAppCode = "spm";
                    break;
                case "com.textra":
                    mAppCode = "txt";
                    break;
                case "com.google.android.apps.messaging":
                    mAppCode = "gms";
                    break;
                case "com.jb.gosms":
                    mAppCode = "gos";
                    break;
                case "com.p1.chompsms":
                    mAppCode = "cmp";
                    break;
                case "com.instagram.android":
                    mAppCode = "ins";
                    break;
                default:
                    mAppCode = "non";
            }
            if (mTitle != null)  {
                // Dashes are stripped so the separator is the key's only dash: a com.whatsapp
                // title "Team-A" becomes "wsa-TeamA".
                mTitle = mTitle.replaceAll("-","");
                // A title reading "NULL" in any case is not stored. Instead it discards every key
                // gathered so far in this pass, including those of earlier notifications during a
                // rescan.
                if (mTitle.equalsIgnoreCase("NULL")) {
                    mChatTitle.clear();
                } else {
                    mChatTitle.add (mAppCode + "-" + mTitle);
                }
            }
            Log.d(TAG, "Found a " + sbn.getPackageName() + " notification. At position: " + index);
            // Only logging: the title used for the key came from the extractor, not from these
            // extras.
            if (sbn.getNotification().extras.containsKey(Notification.EXTRA_SELF_DISPLAY_NAME)) {
                Log.d(TAG, "selfDisplayName: " + sbn.getNotification().extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME));
            } else {
                Log.d(TAG, "title: " + sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
            }
        }
    }

    /**
     * True from API level 24 upward.
     */
    public boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Looks for a running service whose class name equals the given class's fully qualified name;
     * Integer.MAX_VALUE asks for the whole list rather than a capped number.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses one reply action by package. The checks are separate ifs, but the package names are
     * distinct, so at most one assigns. Several packages use the second action when there are at
     * least two and otherwise the first. com.google.android.apps.messaging and
     * com.instagram.android return null unless there are two or more, and packages with no branch,
     * such as com.jb.gosms, return null. Callers only reach here with at least one action, so
     * index 0 exists.
     */
    private NotificationCompat.Action returnAction(StatusBarNotification sbn) {
        NotificationCompat.Action action = null;
        if (sbn.getPackageName().equalsIgnoreCase("com.whatsapp")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("org.telegram.messenger")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.facebook.mlite")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            } else {
                action = NotificationCompat.getAction(sbn.getNotification(), 0);
            }
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.facebook.orca")) {
            // com.facebook.orca gets a newly built action whose PendingIntent is the car
            // extender's unread-conversation reply intent, with a fixed icon and the label "Hi";
            // the notification's own actions are not used.
            NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender(sbn.getNotification());
            NotificationCompat.CarExtender.UnreadConversation unreadConversation = carExtender.getUnreadConversation();
            action = new NotificationCompat.Action(R.drawable.help_icon, "Hi", unreadConversation.getReplyPendingIntent());
            Log.d(TAG, "Pending intent " + unreadConversation.getReplyPendingIntent());
        }
        if (sbn.getPackageName().equalsIgnoreCase("jp.naver.line.android")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.kakao.talk")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            } else {
                action = NotificationCompat.getAction(sbn.getNotification(), 0);}
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.google.android.talk")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.bbm")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("org.thoughtcrime.securesms")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            } else {
                action = NotificationCompat.getAction(sbn.getNotification(), 0);
            }
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.textra")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            } else {
                action = NotificationCompat.getAction(sbn.getNotification(), 0);
            }
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.google.android.apps.messaging")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            }
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.p1.chompsms")) {
            action = NotificationCompat.getAction(sbn.getNotification(), 0);
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.instagram.android")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 1);
            }
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.viber.voip")) {
            if (NotificationCompat.getActionCount(sbn.getNotification()) >= 2) {
                action = NotificationCompat.getAction(sbn.getNotification(), 0);
            }
        }
        // Logging is wrapped so that a null action, returned for unmatched packages, doesn't throw
        // before the return.
        try {
            Log.d(TAG, "Action title: " + action.getTitle());
        } catch (Exception e) {}
        return action;
    }

    /**
     * Hands the notification to the matching per-package extractor, with the application context
     * and a label string, and returns its result as the conversation title. There is no default
     * case, so com.facebook.orca, com.bbm and unlisted packages get the initial empty string.
     */
    public String extractCorrectNotificationInfo(String appPackage, StatusBarNotification statusBarNotification) {
        String conversationTitle = "";

        switch (appPackage) {
            case "com.whatsapp":
                conversationTitle =  WhatsappExtractor.saveWhatsappData(statusBarNotification, getApplicationContext(), "Whatsapp");
                break;
            case "org.telegram.messenger":
                conversationTitle = TelegramExtractor.saveTelegramData(statusBarNotification, getApplicationContext(), "Telegram");
                break;
            case "com.facebook.orca":
                break;
            case "com.facebook.mlite":
                conversationTitle = FacebookMessengerExtractor.saveFacebookData(statusBarNotification, getApplicationContext(), "Facebook Messenger Lite");
                break;
            case "jp.naver.line.android":
                conversationTitle = LineExtractor.saveLineData(statusBarNotification, getApplicationContext(), "Line");
                break;
            case "com.kakao.talk":
                conversationTitle = KakaoTalkExtractor.saveKakaoTalkData(statusBarNotification, getApplicationContext(), "KakaoTalk");
                break;
            case "com.google.android.talk":
                conversationTitle = HangoutsExtractor.saveHangoutsData(statusBarNotification, getApplicationContext(), "Hangouts");
                break;
            case "com.bbm":
                 break;
            case "org.thoughtcrime.securesms":
                conversationTitle = SignalExtractor.saveSignalData(statusBarNotification, getApplicationContext(), "Signal");
                break;
            case "com.textra":
                conversationTitle = TextraExtractor.saveTextraData(statusBarNotification, getApplicationContext(), "Textra");
                break;
            case "com.google.android.apps.messaging":
                conversationTitle = AndroidMessageExtractor.saveAndroidMessageData(statusBarNotification, getApplicationContext(), "Android Messages");
                break;
            case "com.p1.chompsms":
                conversationTitle = ChompSMSExtractor.saveChompSMSData(statusBarNotification, getApplicationContext(), "ChompSMS");
                break;
            case "com.instagram.android":
                conversationTitle = InstagramExtractor.saveInstagramData(statusBarNotification, getApplicationContext(), "Instagram");
                break;
        }
        return conversationTitle;
    }

    /**
     * Derives a display name from the notification's "android.title": for a group conversation it
     * returns the group part of the title, and otherwise the sender part. The title is split at
     * its punctuation, with offsets that assume a space around the separators, and a missing title
     * yields "".
     */
    public static String extractName (StatusBarNotification statusBarNotification) {
        boolean isGroupConversation = false;
        String conversationTitle = "";
        String mSender;
        String mGroup = null;

        Bundle bundle = statusBarNotification.getNotification().extras;
        String BUNDLE_ANDROID_IS_GROUP = "android.isGroupConversation";
        String BUNDLE_ANDROID_TITLE = "android.title";

        // The flag stays false when the key is absent, and the sender is then returned.
        if (bundle.containsKey(BUNDLE_ANDROID_IS_GROUP)) {
            isGroupConversation = bundle.getBoolean(BUNDLE_ANDROID_IS_GROUP);
        }

        // getString yields null for a value that isn't a String, which is treated like a missing
        // title.
        if (bundle.containsKey(BUNDLE_ANDROID_TITLE) && bundle.getString(BUNDLE_ANDROID_TITLE) != null) {
            conversationTitle = bundle.getString(BUNDLE_ANDROID_TITLE);
        }

        String tempName = conversationTitle;

        Log.d(TAG, "Language: " + Locale.getDefault().getLanguage());

        // Accents are stripped only when nothing but ASCII is left without them. For example,
        // "José" becomes "Jose", while a title in another script, such as "Анна Ли", is kept
        // intact instead of being emptied.
        if (CharMatcher.ascii().matchesAllOf(Normalizer.normalize(tempName, Normalizer.Form.NFD).replaceAll("\\p{M}", ""))) {
            tempName = Normalizer.normalize(tempName, Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
        }

        mSender = tempName;

        // Titles with "(" are split at the last "(" and the last ":". For "Family (2 messages):
        // Bob", the text from the colon is longer than four characters, so the group is "Family"
        // and the sender is "Bob" after trimming. For "Alice (3)", which has no colon, the sender
        // is "Alice".
        if (tempName.contains("(")) {
            if (tempName.contains(":")) {
                String textAfterLastColon = tempName.substring(tempName.lastIndexOf(":"));
                // ": Hi" is exactly four characters, so "Alice (2): Hi" is not split into group
                // and sender; the sender becomes "Alice".
                if (textAfterLastColon.length() > 4) {
                    if (tempName.lastIndexOf("(") != 0) {
                        mGroup = tempName.substring(0, tempName.lastIndexOf("(") - 1);
                        mSender = tempName.substring(tempName.lastIndexOf(":") + 1);
                    } else {
                        mSender = tempName.substring(tempName.lastIndexOf(":") + 1);
                        mGroup = tempName.substring(0, tempName.lastIndexOf(":"));
                    }
                } else {
                    if (tempName.lastIndexOf("(") != 0) {
                        mSender = tempName.substring(0, tempName.lastIndexOf("(") - 1);
                    } else {
                        mSender = tempName.substring(tempName.lastIndexOf(":"));
                    }
                }
            } else {
                if (tempName.indexOf("(") == 0) {
                    if (tempName.lastIndexOf("(") != 0) {
                        tempName = tempName.substring(0, tempName.lastIndexOf("(") - 1);
                        mSender = tempName;
                    } else {
                        mSender = tempName;
                    }
                } else {
                    tempName = tempName.substring(0, tempName.lastIndexOf("(") - 1);
                    mSender = tempName;
                }
            }
        } else if (tempName.contains("@")) {
            // An "@" that is not at the start, with more than three characters from it onward, is
            // read as "sender @ group": "Bob @ Family" gives sender "Bob" and group "Family".
            // Shorter forms leave the whole title as the sender.
            int atSymbolIndex = tempName.indexOf("@");
            if (atSymbolIndex > 0 && tempName.length() - atSymbolIndex > 3) {
                Log.d(TAG, "is a group");
                mGroup = tempName.substring(tempName.lastIndexOf("@") + 2);
                mSender = tempName.substring(0, tempName.lastIndexOf("@") - 1);
            }
        } else if (tempName.contains(":")) {
            // When the title has only colons, two or more colons or a tail of at least four
            // characters from the last colon mark a "group: sender" title. So "Family: Bob" splits
            // into "Family" and "Bob", while "Bob:" just loses its colon.
            int lastColonIndex = tempName.lastIndexOf(":");
            int firstColonIndex = tempName.indexOf(":");
            String textAfterLastColon = tempName.substring(tempName.lastIndexOf(":"));
            if (lastColonIndex != firstColonIndex || textAfterLastColon.length() >= 4) {
                mGroup = tempName.substring(0, tempName.lastIndexOf(":"));
                mSender = tempName.substring(tempName.lastIndexOf(":") + 1);
            } else {
                tempName = tempName.substring(0, tempName.lastIndexOf(":"));
                mSender = tempName;
            }
        }
        // Trimming removes the spaces that the split offsets leave at the edges.
        mSender = removeStartOrEndWhiteSpace(mSender);
        if (mGroup != null) {
            mGroup = removeStartOrEndWhiteSpace(mGroup);
        }

        // A title split into group and sender still returns the sender unless the notification is
        // flagged as a group conversation. A flagged one with no parsed group also falls back to
        // the sender.
        if (!isGroupConversation) {
            mGroup = mSender;}
        else if (mGroup == null) {
            mGroup = mSender;
        }
        return mGroup;
    }

    /**
     * String.trim removes characters up to U+0020 from both ends, so other Unicode spaces stay.
     */
    public static String removeStartOrEndWhiteSpace(String original) {
        return original.trim();
    }
}
