/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging), which
 * is not served here. It has the members the app's FCMReceiverService overrides; a test delivers a
 * push by calling onMessageReceived / onNewToken on the service, as Firebase would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each message pushed to the device.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the device gets a new messaging token.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
