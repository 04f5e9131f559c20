/*
 * Job that starts LocationMessageService with the Start action each time it runs while a guard
 * code is set, so reporting resumes if the service was gone. A running service only goes
 * foreground again. It returns false because no work outlives onStartJob.
 */
package com.ellavio.httSecurity.IntentServiceWelcomeActivity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/*
 * Periodic job that (re)starts the location service while a guard is logged in
 */
public class SchedulerJjob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (LocationMessageService.dr_vid_LocMesg != null) {
            Intent start = new Intent(this, LocationMessageService.class);
            start.setAction("Start");
            ContextCompat.startForegroundService(this, start);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
