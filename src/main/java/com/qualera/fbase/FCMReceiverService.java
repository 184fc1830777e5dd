/*
 * Handles Firebase Cloud Messaging callbacks: a message's data map is handed to AnalyticsLogger,
 * and a refreshed token is stored in Preferences before ApiClient.register is called with null.
 */
package com.qualera.fbase;

import app.home.AnalyticsLogger;

import api.ApiClient;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.helpers.Preferences;

public class FCMReceiverService extends FirebaseMessagingService {


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages whose data payload is null or empty are dropped without logging.
        if( remoteMessage.getData() == null || remoteMessage.getData().size() == 0 ){
            return;
        }

        new AnalyticsLogger(remoteMessage.getData()).log();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //Mark fcm token.
        Preferences.getInstance().setFcmToken( token );
        new ApiClient().register(null);
    }

}
