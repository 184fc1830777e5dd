/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging), which
 * is not served here: a pushed message's data pairs.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<>() : data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
