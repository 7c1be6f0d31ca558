/*
 * Receives location results on an IntentService worker thread and passes each fix on twice: once
 * as an app broadcast and once as a notification. The handler reads the fused location extra. When
 * that extra is present, it sends latitude and longitude as strings under the action
 * "broadCastName". It then posts a notification with id 1234, so each new fix replaces the
 * previous one.
 */
package com.fenlerel.driver.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;

import androidx.core.app.NotificationCompat;

import com.fenlerel.driver.impl.R;

/**
 *Fused Location Provider Updates
 */


public class LocationUpdates extends IntentService {
    public LocationUpdates() {
        super("Fused Location");
    }

    public LocationUpdates(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An intent without this extra yields null and is ignored.
        Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");

        if(location!=null){

            Intent broadcastIntent = new Intent("broadCastName");
            /**
             *
             * Update values
             */
            broadcastIntent.putExtra("Latitude", location.getLatitude() + "");
            // Both values are built by string concatenation, so receivers must read them with
            // getStringExtra and parse them, e.g. "12.5".
            broadcastIntent.putExtra("Longitude", location.getLongitude() + "");

            sendBroadcast(broadcastIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //Create Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentTitle("Fused Location");
            builder.setContentText(location.getLatitude()+","+location.getLongitude());
            builder.setSmallIcon(R.drawable.ic_launcher);

            notificationManager.notify(1234, builder.build());
        }
    }
}
