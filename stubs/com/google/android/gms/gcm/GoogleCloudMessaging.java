/*
 * Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm, served by no
 * registry here). register() hands out a registration id that stays the same for this install, as
 * GCM's does, so the app can upload it; getMessageType() reads a received GCM intent the way GCM
 * does. No push server is contacted.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * register() never throws its declared IOException, unlike Play services when registration fails,
 * and its id is random rather than issued by a server.
 */
public class GoogleCloudMessaging {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String PREFS = "com.google.android.gms.gcm";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Returns this install's registration id for the senders, made on the first call and kept.
     */
    public synchronized String register(String... senderIds) throws IOException {
        // Senders "1", "2" give the key "regId:1:2", while the order "2", "1" gets a separate id.
        StringBuilder key = new StringBuilder("regId");
        for (String senderId : senderIds) {
            key.append(':').append(senderId);
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(key.toString(), null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key.toString(), regId).commit();
        }
        return regId;
    }

    /**
     * The "message_type" extra of a received GCM intent, "gcm" for a plain message, or null when
     * the intent is no GCM receive intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
