/*
 * Schedules a background job for MyJobService each time the button_login view is clicked.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerel.driver.utils.MyJobService;

public class TestActivity extends Activity {

    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    private ComponentName componentName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBackgroundTask();
            }
        });
    }

    /**
     * Builds job id 1 to run no sooner than 5000 ms after scheduling, on any network and without
     * needing charging. Scheduling again with the same id replaces the pending job rather than
     * adding a second one.
     */
    public void startBackgroundTask() {
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);

        componentName = new ComponentName(getApplicationContext(),
                MyJobService.class);

        jobInfo = new JobInfo.Builder(1, componentName)
                .setMinimumLatency(5000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false).build();

        jobScheduler.schedule(jobInfo);
    }
}
