/*
 * Stand-in for Firebase Cloud Messaging's service: the push server can't be had here, and the
 * real library's Play services parts clash with the stand-ins in com.google.android.gms. Android
 * starts it with an intent; "com.google.firebase.messaging.NEW_TOKEN" hands on the extra "token",
 * "com.google.firebase.MESSAGING_EVENT" hands on the intent's extras as the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
