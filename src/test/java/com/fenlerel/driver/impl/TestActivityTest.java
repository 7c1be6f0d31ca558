/*
 * Checks that pressing the test screen's button schedules job id 1 with the JobScheduler, to run
 * in MyJobService after at least five seconds on any network.
 */
package com.fenlerel.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.fenlerel.driver.utils.MyJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test screen's button schedules the tracking job (MyJobService) five seconds on. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void theButtonSchedulesTheTrackingJob() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.button_login).performClick();
        JobScheduler scheduler = (JobScheduler) screen.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If nothing was scheduled under id 1, getPendingJob returns null and the next line
        // throws.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // 5000 ms is the five-second delay, and NETWORK_TYPE_ANY means the job waits for some
        // network connection.
        assertTrue(job.getMinLatencyMillis() == 5000 && job.getNetworkType() == JobInfo.NETWORK_TYPE_ANY);
    }
}
