package com.obsatra.messengerhub.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class MessageThreadCursorWrapper extends CursorWrapper {
    public MessageThreadCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * The thread of the current row.
     */
    public MessageThread getThread() {
        return new MessageThread(getString(getColumnIndexOrThrow(MessagesDatabaseHelper.COLUMN_MESSAGES)));
    }
}
