/*
 * Runs a service that, once started, refreshes coordinate data on the active RequestDetailActivity
 * every five seconds through a Handler loop. onStartCommand first cancels any pending run. It then
 * posts the runnable at once and also syncs once directly, so each start triggers two refreshes
 * back to back. After that the runnable re-posts itself. With the action "STARTFOREGROUND" on
 * Android 8 or later, the service also creates its notification channel and promotes itself to the
 * foreground. onDestroy removes the pending run, which ends the loop.
 */
package com.fenlerel.driver.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.driver.impl.RequestDetailActivity;

/**
 * Service starts on the foreground and continue its operation in the background
 */

public class MyService extends Service {
    /**
     * This id must match the channel made in createNotificationChannel, or the foreground
     * notification has no valid channel on Android 8 and later.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    private Handler mHandler;
    public static final long DEFAULT_SYNC_INTERVAL =  5000;// 5 seconds

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler is bound to the thread that calls onStartCommand, which is the main thread,
        // so every periodic syncData runs there.
        if (mHandler == null)
            mHandler = new Handler();
        // A further start replaces the pending run instead of adding a second loop.
        mHandler.removeCallbacks(runnableService);

        //Assigned to a Handler
        mHandler.post(runnableService);
        syncData();
        // After a START_STICKY restart the system can pass a null intent; this check then skips
        // the foreground step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && intent != null && "STARTFOREGROUND".equals(intent.getAction())) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, RequestDetailActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Foreground Service")
                    .setContentIntent(pendingIntent)
                    .build();

            //Service is called to start in foreground
            startForeground(1, notification);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    private Runnable runnableService = new Runnable() {
        //Update Runnable with latest Location Coordinates.
        public void run() {
            MyService.this.syncData();
            mHandler.postDelayed(runnableService, DEFAULT_SYNC_INTERVAL);
        }
    };

    //Update Coordinate data
    private synchronized void syncData() {
        if(RequestDetailActivity.getInstance()!=null)
            RequestDetailActivity.getInstance().updateCoordinateData("",null);


    }

    @Override
    public void onDestroy() {
        //Destroy only runnable
        mHandler.removeCallbacks(runnableService);
        super.onDestroy();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
