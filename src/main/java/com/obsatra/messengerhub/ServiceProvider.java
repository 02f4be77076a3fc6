package com.obsatra.messengerhub;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obsatra.messengerhub.ChatlogExtracter.ChatlogSaver;
import com.obsatra.messengerhub.ChatlogExtracter.Commons;
import com.obsatra.messengerhub.database.MessageThread;
import com.obsatra.messengerhub.database.MessageThreadCursorWrapper;
import com.obsatra.messengerhub.database.MessagesDatabaseHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Samsung Accessory agent for the watch peer. It keeps one socket and sends every reply as a plain
 * ASCII code on one channel.
 */
public class ServiceProvider extends SAAgentV2 {
    /**
     * Every send in this class uses this channel id, so the peer must listen on the same one.
     */
    private static final int TEMPLATEPROVIDER_CHANNEL_ID = 951;
    private static final Class<ServiceConnection> SASOCKET_CLASS = ServiceConnection.class;
    private static final String TAG = "ChatHubProvider";
    private Context mContext = null;

    List<String> mGlobalChatThreads = new ArrayList<String>();

    private ServiceConnection mConnectionHandler = null;

    String mSentCode;
    String mSubString;

    /**
     * Created on the constructing thread's looper; used to unregister from EventBus on that thread
     * when the connection drops.
     */
    Handler mHandler = new Handler();

    SQLiteDatabase sqLiteDatabase;

    /**
     * If the accessory package is unsupported the error is logged and the agent is still
     * constructed.
     */
    public ServiceProvider(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        mContext = context;
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            processUnsupportedException(e);
        }
    }

    /**
     * Replies to the peer: "exit" gives e2 and "success" gives e0. Any other string is ignored,
     * including the codes this agent posts to EventBus itself, which come back here because it
     * subscribes to String events.
     */
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("exit")) { //Send E2 code in case Holder service is exiting
            Log.d(TAG, "Holder Service is exiting");
            // Sends on a worker thread, off the posting thread. Both sends use mConnectionHandler,
            // so a peer connection must be set.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "e2".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        if (message.equalsIgnoreCase("success")) {
            //Send E0 code on success
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "e0".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The list reference replaces mGlobalChatThreads as is, without a copy.
     */
    public void onEvent(ArrayList<String> list) {
        mGlobalChatThreads = list;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Protocol: an empty list sends "zero". Otherwise it sends "am" plus the count
                    // and then one message per thread. For example, three threads send "am3" and
                    // then three thread strings.
                    if (mGlobalChatThreads.size() == 0) {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "zero".getBytes());
                    } else {
                        String mAmount = "am" + mGlobalChatThreads.size();
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, mAmount.getBytes());
                        for (String thread : mGlobalChatThreads) {
                            Log.d(TAG, thread);
                            Log.d("Send thread", "Sending " + thread);
                            mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, thread.getBytes());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public class ServiceConnection extends SASocket {
        public ServiceConnection() {
            super(ServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Registers lazily on the first data from the peer, so onEvent only runs once the peer
            // has talked. onServiceConnectionLost undoes this.
            if (!EventBus.getDefault().isRegistered(ServiceProvider.this)) {
                EventBus.getDefault().register(ServiceProvider.this);
            }

            // Data that arrives after the connection is lost is dropped.
            if (mConnectionHandler != null) {
                try {
                    mSentCode = new String(data, "UTF-8");
                    Log.d("On receive string: ", mSentCode);
                } catch (UnsupportedEncodingException e) {
                    Log.d("On receive string error", "Error: " + e.toString());
                }

                // rqnt and pnrq need both Holder and MyNotifTracking to be running. A missing
                // Holder replies e1 and a missing listener replies e2. Otherwise "request" or
                // "pin" is posted for whoever serves it.
                if (mSentCode.equalsIgnoreCase("rqnt")) { //Check Holder Service then Noti Listener Service before sending thread list

                    if (isMyServiceRunning(Holder.class)) {
                        if (isMyServiceRunning(MyNotifTracking.class)) {
                            EventBus.getDefault().post("request");
                        } else {
                            sendE2Code();
                        }
                    } else {
                        Log.d("WARNING: ", "Holder Service not running");
                        sendE1Code();
                    }
                } else if (mSentCode.equalsIgnoreCase("pnrq")) {

                    if (isMyServiceRunning(Holder.class)) {
                        if (isMyServiceRunning(MyNotifTracking.class)) {
                            EventBus.getDefault().post("pin");
                        } else {
                            Log.d("WARNING: ", "Notification Listener Service not running");
                            sendE2Code();
                        }
                    } else {
                        Log.d("WARNING: ", "Holder Service not running");
                        sendE1Code();
                    }

                } else if (mSentCode.equalsIgnoreCase("tlgr")) {
                    // These codes open the matching app. wtsa and kaka are accepted but do
                    // nothing.
                    launchIntent("org.telegram.messenger");
                } else if (mSentCode.equalsIgnoreCase("wtsa")) {
                    // no action
                } else if (mSentCode.equalsIgnoreCase("skyp")) {
                    launchIntent("com.skype.raider");
                } else if (mSentCode.equalsIgnoreCase("kaka")) {
                    // no action
                } else if (mSentCode.equalsIgnoreCase("line")) {
                    launchIntent("jp.naver.line.android");
                } else if (mSentCode.equalsIgnoreCase("mess")) {
                    launchIntent("com.facebook.mlite");
                } else {
                    // Every other code is dispatched on its first two characters, so a code
                    // shorter than two characters throws here.
                    String mSubString = mSentCode.substring(0, 2);
                    if (mSubString.equalsIgnoreCase("dl")) {
                        // dl and nm codes are posted unchanged, prefix included; the nm text is
                        // only extracted for logging.
                        EventBus.getDefault().post(mSentCode);
                    } else if (mSubString.equalsIgnoreCase("nm")) { //do something for "nm" code from Gear
                        String message = mSentCode.substring(2);
                        Log.d("Message: ", message);
                        EventBus.getDefault().post(mSentCode);
                    } else if (mSubString.equalsIgnoreCase("cl")) { //for 2.0
                        // The version flag is set for every cl code, even one without a sender
                        // part.
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        sharedPref.edit().putBoolean(Commons.secondVersionActivationKey, true).apply();
                        if (mSentCode.contains("-")) {
                            //Retrieve string to get sender name and app name
                            String tempCommand = mSentCode.substring(2);
                            // The format is "cl<sender>-<app>", split at the first "-". So a
                            // sender name cannot contain "-", but an app name can. For example,
                            // "clBob-Hangout" gives sender "Bob" and app "Hangouts" after
                            // adjustAppName.
                            String senderName = tempCommand.substring(0, tempCommand.indexOf("-"));
                            String appName = tempCommand.substring(tempCommand.indexOf("-") + 1);
                            Log.d(TAG, "senderName: " + senderName + " appName: " + appName);
                            appName = adjustAppName(appName);

                            MessagesDatabaseHelper messagesDatabaseHelper = new MessagesDatabaseHelper(getApplicationContext());
                            // Must be assigned before getMessageThread, because
                            // queryMessageThreads reads this field.
                            sqLiteDatabase = messagesDatabaseHelper.getReadableDatabase();

                            MessageThread messageThread = getMessageThread(senderName, appName);
                            // When no stored thread matches, nothing is sent back.
                            if (messageThread != null) {
                                String[] messageArray = ChatlogSaver.splitMessages(messageThread.getMessages());
                                List<String> mMessages = new ArrayList<String>(Arrays.asList(messageArray));
                                String finalMessage = mergeStringListWithBreak(mMessages);
                                // The reply is "msg" followed by the stored messages joined by
                                // mergeStringListWithBreak.
                                final String message = "msg" + finalMessage;

                                if (messageThread != null) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, message.getBytes());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                }
            }
        }

        public void sendE1Code() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "e1".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        public void sendE2Code() { //send E2 code to Gear
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "e2".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        public void sendE3Code() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnectionHandler.send(TEMPLATEPROVIDER_CHANNEL_ID, "e3".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        public void sendE4Code() {
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // Clearing this makes onReceive ignore later data until a new connection succeeds.
            mConnectionHandler = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().unregister(ServiceProvider.this);
                }
            });
        }

        private boolean isMyServiceRunning(Class<?> serviceClass) {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by fully qualified class name. On Android 8 and later this call only reports
            // the caller's own services, which covers Holder and MyNotifTracking.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        private void launchIntent(String packageName) {
            Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // the app may not be installed
            if (launchIntent == null) {
                return;
            }
            // Needed because the activity is started from the application context, not from an
            // activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(launchIntent);
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        super.onFindPeerAgentsResponse(peerAgents, result);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // Any non-null peer is accepted.
        if (peerAgent != null) {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // Only a successful connection replaces the handler; a failed response leaves the previous
        // one in place.
        if (result == SAAgentV2.CONNECTION_SUCCESS && socket != null) {
            this.mConnectionHandler = (ServiceConnection) socket;
        }
    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
        super.onAuthenticationResponse(peerAgent, authToken, error);
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);
    }

    /**
     * Returns true when the accessory package cannot be used, and false only when an update is
     * merely recommended.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        boolean exit = true;
        switch (e.getType()) {
            case SsdkUnsupportedException.VENDOR_NOT_SUPPORTED:
            case SsdkUnsupportedException.DEVICE_NOT_SUPPORTED:
                // Your application can not use Accessory package.
                break;
            case SsdkUnsupportedException.LIBRARY_NOT_INSTALLED:
                Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED:
                Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED:
                Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
                exit = false;
                break;
        }
        return exit;
    }

    private MessageThreadCursorWrapper queryMessageThreads(String whereClause, String[] whereArgs) {
        Cursor cursor = sqLiteDatabase.query(
                "messages",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new MessageThreadCursorWrapper(cursor);
    }

    /**
     * Exact match on both sender and app. If several rows match, only the first is returned. The
     * cursor is closed on every path, including the empty result.
     */
    public MessageThread getMessageThread(String senderName, String appName) {

        String whereClause = "sender = ? AND app = ? ";
        String whereArgs[] = {senderName, appName};

        MessageThreadCursorWrapper cursor = queryMessageThreads(whereClause, whereArgs);

        try {

            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getThread();
        } finally {
            cursor.close();
        }
    }

    /**
     * Joins entries with "<br> <br> ". For example, ["a","b","c"] gives "a<br> <br> b<br> <br> c".
     * An empty list gives "".
     */
    public String mergeStringListWithBreak(List<String> mMessageList) {
        String finalMessage = "";
        for (int i = 0; i < mMessageList.size(); i++) {
            if (i != 0) {
                finalMessage = finalMessage + "<br>" + " <br> " + mMessageList.get(i);
            } else
                finalMessage = mMessageList.get(i);
        }
        return finalMessage;
    }

    /**
     * Case-sensitive mapping of spelling variants to one name. For example, "Hangout" gives
     * "Hangouts", and both "Messenger" and "GG Messenger" map to a fixed name.
     */
    public String adjustAppName(String appName) {
        String temp;
        switch (appName) {

            case "WhatsApp":
                temp = "Whatsapp";
                break;

            case "Whatsapp":
                temp = "Whatsapp";
                break;

            case "Line":
                temp = "Line";
                break;

            case "Telegram":
                temp = "Telegram";
                break;

            case "KakaoTalk":
                temp = "KakaoTalk";
                break;

            case "Facebook Messenger Lite":
                temp = "Facebook Messenger Lite";
                break;

            case "Messenger":
                temp = "Facebook Messenger Lite";
                break;

            case "Hangout":
                temp = "Hangouts";
                break;

            case "Hangouts":
                temp = "Hangouts";
                break;

            case "BBM":
                temp = "BBM";
                break;

            case "Signal":
                temp = "Signal";
                break;

            case "Textra":
                temp = "Textra";
                break;

            case "Android Messages":
                temp = "Android Messages";
                break;

            case "Android Message":
                temp = "Android Messages";
                break;

            case "GG Messenger":
                temp = "Android Messages";
                break;

            case "Go SMS":
                temp = "Go SMS";
                break;

            case "ChompSMS":
                temp = "ChompSMS";
                break;

            case "Chomp":
                temp = "ChompSMS";
                break;

            case "Instagram":
                temp = "Instagram";
                break;

            // An unknown name becomes "non", so the lookup then only finds rows stored under
            // "non".
            default:
                temp = "non";
                break;
        }

        return temp;
    }

}
