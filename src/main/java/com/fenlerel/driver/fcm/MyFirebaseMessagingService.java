package com.fenlerel.driver.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.utils.CancelNotificationReceiver;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's push service. A new registration token is stored for the next login and logout. A push
 * command's data hold "command" and "recordId", the push record that the app acknowledges, which
 * is stored under RECORDUNDERPROCESSING:
 * "battery" reports the battery level;
 * "forcestart" and "forcestop" start or end the route of the open route screen;
 * "alarm" rings the app's sound until "seconds" have passed, when CancelNotificationReceiver
 * stops it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static boolean mIsTimer;
    public static Ringtone mRingtone;

    @Override
    public void onNewToken(String token) {
        Utility.setSharedPrefStringData(this, Constants.KEY_FCM_TOKEN, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String command = data.get("command");
        Utility.setSharedPrefStringData(this, "RECORDUNDERPROCESSING", data.get("recordId"));
        if ("battery".equals(command)) {
            Utility.setSharedPrefBooleanData(this, "GETBATTERYTRIGGERED", true);
            Utility.reportBatteryLevel(Integer.parseInt(data.get("recordId")), this);
        } else if ("forcestart".equals(command) || "forcestop".equals(command)) {
            boolean start = "forcestart".equals(command);
            Utility.setSharedPrefBooleanData(this, start ? "AUTOSTARTPUSHTRIGGERED" : "AUTOENDPUSHTRIGGERED", true);
            Utility.setSharedPrefBooleanData(this, start ? "STARTROUTEFROMPUSH" : "ENDROUTEFROMPUSH", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("autoStartEndNotification").putExtra("command", command));
        } else if ("alarm".equals(command)) {
            mIsTimer = false;
            mRingtone = RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sounds));
            mRingtone.play();
            PendingIntent timeUp = PendingIntent.getBroadcast(this, 0, new Intent(this, CancelNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Long.parseLong(data.get("seconds")) * 1000, timeUp);
        }
    }
}
