/*
 * Stand-in for the Samsung Accessory SDK's agent, which no package registry serves. The framework
 * creates the agent with a context; a peer (SAPeerAgent) asks it for a connection, and accepting
 * creates the agent's socket class, joins it to the peer and reports the result.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import java.lang.reflect.Constructor;

public abstract class SAAgentV2 {
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAILURE_NETWORK = 1;

    private final Context mContext;
    private final Class<? extends SASocket> mSocketClass;

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass) {
        mContext = context;
        mSocketClass = socketClass;
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        SASocket socket;
        try {
            // The agent's socket class is an inner class of the agent, as ServiceProvider's is.
            Constructor<? extends SASocket> constructor = mSocketClass.getDeclaredConstructor(mSocketClass.getEnclosingClass());
            constructor.setAccessible(true);
            socket = constructor.newInstance(this);
        } catch (ReflectiveOperationException e) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_NETWORK);
            return;
        }
        peerAgent.join(socket);
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }
}
