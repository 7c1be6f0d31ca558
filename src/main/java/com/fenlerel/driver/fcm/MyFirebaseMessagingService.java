package com.fenlerel.driver.fcm;

import android.media.Ringtone;

/**
 * The alarm state shared with CancelNotificationReceiver: whether the time-up alarm has been
 * handled, and the ringtone that is playing.
 */
public class MyFirebaseMessagingService {

    public static boolean mIsTimer;
    public static Ringtone mRingtone;
}
