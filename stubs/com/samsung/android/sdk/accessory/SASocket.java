/*
 * Stand-in for the Samsung Accessory SDK's socket, which no package registry serves: what the agent
 * sends goes to the peer (SAPeerAgent) it is joined to; what the peer sends arrives in onReceive.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    private final String mName;
    private volatile SAPeerAgent mPeer;

    protected SASocket(String name) {
        mName = name;
    }

    void setPeer(SAPeerAgent peer) {
        mPeer = peer;
    }

    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent peer = mPeer;
        if (peer == null) {
            throw new IOException(mName + " is not connected");
        }
        peer.receive(channelId, data);
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    protected abstract void onServiceConnectionLost(int reason);
}
