package com.obsatra.messengerhub.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat log: one row per sender and app, holding that conversation's stored messages.
 */
public class MessagesDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "messages";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_APP = "app";
    public static final String COLUMN_MESSAGES = "messages";

    public MessagesDatabaseHelper(Context context) {
        super(context, "chatlog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SENDER + " TEXT NOT NULL, " + COLUMN_APP + " TEXT NOT NULL, "
                + COLUMN_MESSAGES + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
