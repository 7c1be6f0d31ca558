/*
 * A JobService whose jobs ask the currently shown RequestDetailActivity, if there is one, to
 * refresh its coordinate data, and finish synchronously. A private helper can queue a one-shot job
 * with id 1 that targets MyService and runs no sooner than 5 seconds later, on any network.
 * Another helper logs a location and shows it in a toast.
 */
package com.fenlerel.driver.utils;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.fenlerel.driver.impl.RequestDetailActivity;

@SuppressLint("NewApi")
public class MyJobService extends JobService {

    String TAG = "MyJobService";
    JobScheduler jobScheduler;

    @SuppressLint("SetTextI18n")
    private void writeActualLocation(Location location) {
        Log.d(TAG, location.getLatitude()+", "+location.getLongitude());
        Toast.makeText(this , "LAT : " + location.getLatitude()
                + "\n LONG : " + location.getLongitude(), Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        // When getInstance returns null, no screen is active and the job does nothing.
        if(RequestDetailActivity.getInstance()!=null)
            RequestDetailActivity.getInstance().updateCoordinateData("",null);

        // Returning false tells the scheduler the work is already done, so no jobFinished call is
        // needed.
        return false;
    }

    private void startJobAgain(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Job Started");

            ComponentName componentName = new ComponentName(getApplicationContext(),MyService.class);
            jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with id 1 again replaces any pending job that has the same id.
            JobInfo info = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(5000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .build();
            jobScheduler.schedule(info);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted job is not rescheduled.
        return false;
    }
}
