package com.obsatra.messengerhub.database;

/**
 * One conversation of the chat log; its messages as stored, see ChatlogSaver.splitMessages.
 */
public class MessageThread {
    private final String mMessages;

    public MessageThread(String messages) {
        mMessages = messages;
    }

    public String getMessages() {
        return mMessages;
    }
}
