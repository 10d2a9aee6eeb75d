/*
 * A small stand-in for Firebase Instance ID (an outside push service), which is not served by any
 * registry in this form; only the members this app calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out this install's push token: a random one, made once and kept in memory.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
