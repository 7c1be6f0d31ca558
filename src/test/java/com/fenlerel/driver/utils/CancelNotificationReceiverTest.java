package com.fenlerel.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.driver.fcm.MyFirebaseMessagingService;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J26: the alarm's time-up broadcast stops the ringing tone and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelNotificationReceiverTest {

    @Test
    public void timeUpStopsTheAlarmAndOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's alarm tone rings, as RequestDetailActivity plays it, at a volume above zero.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sounds);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Ringtone alarm = RingtoneManager.getRingtone(app, sound);
        alarm.play();
        assertTrue(alarm.isPlaying());
        MyFirebaseMessagingService.mRingtone = alarm;

        app.sendBroadcast(new Intent(app, CancelNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(alarm.isPlaying());
        assertTrue(MyFirebaseMessagingService.mIsTimer);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
