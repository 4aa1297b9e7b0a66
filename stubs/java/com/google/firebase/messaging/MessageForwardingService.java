package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

/** Stand-in for the Unity Firebase plugin's service that hands a push intent to the game. */
public class MessageForwardingService extends IntentService {
    public MessageForwardingService() {
        super("MessageForwardingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
