package com.obsatra.messengerhub.ChatlogExtracter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;

import com.obsatra.messengerhub.MyNotifTracking;
import com.obsatra.messengerhub.database.MessagesDatabaseHelper;

/**
 * Stores messages in the chat log, one row per sender and app, the messages of a row joined by
 * SEPARATOR.
 */
public class ChatlogSaver {
    private static final String SEPARATOR = "\u001F";

    /**
     * Appends message to the row of sender and app, creating the row when there is none. Nothing is
     * stored when sender or message is null, nor a message equal to the last one of the row, since a
     * rescan hands the same notifications over again.
     */
    public static void saveMessage(String sender, String message, String app, Context context) {
        if (sender == null || message == null) {
            return;
        }
        SQLiteDatabase db = new MessagesDatabaseHelper(context).getWritableDatabase();
        try {
            String where = MessagesDatabaseHelper.COLUMN_SENDER + " = ? AND " + MessagesDatabaseHelper.COLUMN_APP + " = ?";
            String[] whereArgs = {sender, app};
            String stored = null;
            try (Cursor cursor = db.query(MessagesDatabaseHelper.TABLE, new String[]{MessagesDatabaseHelper.COLUMN_MESSAGES},
                    where, whereArgs, null, null, null)) {
                if (cursor.moveToFirst()) {
                    stored = cursor.getString(0);
                }
            }
            ContentValues values = new ContentValues();
            if (stored == null) {
                values.put(MessagesDatabaseHelper.COLUMN_SENDER, sender);
                values.put(MessagesDatabaseHelper.COLUMN_APP, app);
                values.put(MessagesDatabaseHelper.COLUMN_MESSAGES, message);
                db.insert(MessagesDatabaseHelper.TABLE, null, values);
            } else {
                String[] messages = splitMessages(stored);
                if (!messages[messages.length - 1].equals(message)) {
                    values.put(MessagesDatabaseHelper.COLUMN_MESSAGES, stored + SEPARATOR + message);
                    db.update(MessagesDatabaseHelper.TABLE, values, where, whereArgs);
                }
            }
        } finally {
            db.close();
        }
    }

    /**
     * The stored messages of a row, in the order they were saved.
     */
    public static String[] splitMessages(String messages) {
        return messages.split(SEPARATOR, -1);
    }

    /**
     * What each messenger's extractor does: saves the notification's text under the conversation
     * title that MyNotifTracking.extractName derives, and returns that title.
     */
    static String saveNotification(StatusBarNotification sbn, Context context, String appName) {
        String title = MyNotifTracking.extractName(sbn);
        Object text = sbn.getNotification().extras.get(Commons.BUNDLE_ANDROID_TEXT);
        saveMessage(title, text == null ? null : text.toString(), appName, context);
        return title;
    }
}
