/*
 * Stand-in for the Samsung Accessory SDK's peer agent, which no package registry serves. It plays
 * the watch: it asks an agent for a connection, sends codes to the agent's socket, keeps what the
 * agent sent it on each channel (sends come from worker threads) and can drop the connection.
 */
package com.samsung.android.sdk.accessory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPeerAgent {
    public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;

    private final Map<Integer, List<String>> mReceived = new HashMap<>();
    private SASocket mSocket;

    public void requestServiceConnection(SAAgentV2 agent) {
        agent.onServiceConnectionRequested(this);
    }

    void join(SASocket socket) {
        mSocket = socket;
        socket.setPeer(this);
    }

    /** Delivers a code to the agent's socket; after a drop it still reaches the socket that was joined. */
    public void send(int channelId, String code) {
        mSocket.onReceive(channelId, code.getBytes(StandardCharsets.UTF_8));
    }

    public void disconnect() {
        mSocket.setPeer(null);
        mSocket.onServiceConnectionLost(CONNECTION_LOST_PEER_DISCONNECTED);
    }

    synchronized void receive(int channelId, byte[] data) {
        mReceived.computeIfAbsent(channelId, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
        notifyAll();
    }

    /** What the agent sent on the channel, waiting up to timeoutMillis for at least count messages. */
    public synchronized List<String> received(int channelId, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> list;
        while ((list = mReceived.getOrDefault(channelId, new ArrayList<>())).size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return new ArrayList<>(list);
    }
}
