package com.qualera.fbase;

import app.home.AnalyticsLogger;

import api.ApiClient;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.T_2;

import app.helpers.Preferences;

public class FCMReceiverService extends FirebaseMessagingService {


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void r(T_2 remoteMessage) {
        super.r(remoteMessage);
        // Messages without data are dropped before logging.
        if( remoteMessage.d() == null || remoteMessage.d().size() == 0 ){
            return;
        }

        new AnalyticsLogger(remoteMessage.d()).log();
    }

    @Override
    public void t(String token) {
        super.t(token);
        //Mark fcm token.
        Preferences.getInstance().setFcmToken( token );
        new ApiClient().register(null);
    }

}
