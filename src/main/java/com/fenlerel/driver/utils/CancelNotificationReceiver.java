/*
 * When its broadcast arrives, sets the messaging service's static timer flag, stops that service's
 * ringtone and opens MainActivity.
 */
package com.fenlerel.driver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlerel.driver.fcm.MyFirebaseMessagingService;
import com.fenlerel.driver.impl.MainActivity;

public class CancelNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Alaram","Time Up");
        try
        {
            MyFirebaseMessagingService.mIsTimer=true;
            // If mRingtone is null here, the exception is caught below and MainActivity is not
            // started.
            MyFirebaseMessagingService.mRingtone.stop();

            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            Intent intentMain = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMain);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
