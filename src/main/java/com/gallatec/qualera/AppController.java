package com.gallatec.qualera;

import android.app.Application;

import app.helpers.AppConfig;

/**
 * The application: holds the instance the rest of the app reaches through getInstance() (or c())
 * and loads the app's settings before the first screen reads them.
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    public static AppController c() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.loaded = false;
        AppConfig.load();
    }

    /**
     * Cancels the server requests made under tag that have not answered yet.
     */
    public void cancelPendingRequests(String tag) {
        api.ApiClient.cancelAll(tag);
    }
}
