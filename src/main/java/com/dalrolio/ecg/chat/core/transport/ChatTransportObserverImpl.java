/*
 * No-op ChatTransportObserver base. Subclasses override only the callbacks they need, and because
 * handle returns true, the wrapper passes replies to onReceiveServerData.
 */
package com.dalrolio.ecg.chat.core.transport;

import java.util.Map;

public class ChatTransportObserverImpl implements ChatTransportObserver {
    @Override
    public void onServerResponse() {

    }

    @Override
    public void onReceiveServerData(Map<String, Object> serverData) {

    }

    @Override
    public void onError(int errCode, String errMessage) {

    }

    @Override
    public boolean handle() {
        return true;
    }
}
