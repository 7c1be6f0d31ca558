/*
 * Sends an "alarm" push through TestSupport.push to MyFirebaseMessagingService and follows it
 * until the alarm's time is up. The service starts its ringtone and schedules an AlarmManager
 * alarm 30 seconds ahead, taken from the "seconds" field. Firing that alarm stops the ringtone,
 * sets mIsTimer and starts MainActivity. The static mRingtone and mIsTimer fields are the state
 * that the push side and the time-up side share.
 */
package com.fenlerel.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.fcm.MyFirebaseMessagingService;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A pushed alarm rings the app's sound; at its time-up CancelNotificationReceiver stops it and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelNotificationReceiverTest {

    @Test
    public void timeUpStopsTheAlarmAndOpensMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device plays the app's sound at a ring volume above zero.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sounds);
        // Robolectric's media player plays only data sources that have registered info; this one
        // is 60 s long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        TestSupport.push("command", "alarm", "recordId", "9", "seconds", "30");
        assertTrue(MyFirebaseMessagingService.mRingtone.isPlaying());
        assertFalse(MyFirebaseMessagingService.mIsTimer);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timeUp = alarms.peekNextScheduledAlarm();
        // "seconds" 30 puts the trigger 30000 ms from now, and the 1000 ms delta allows for the
        // time spent since the push.
        assertEquals(30000, timeUp.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        alarms.fireAlarm(timeUp);
        // Idling the main looper lets the receiver's work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MyFirebaseMessagingService.mRingtone.isPlaying());
        assertTrue(MyFirebaseMessagingService.mIsTimer);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
