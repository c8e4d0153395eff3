/*
 * Runs each scheduled job on a new PollThread with a worker that holds the job parameters. Both
 * callbacks return true: the job stays active after onStartJob, and a stopped job asks to be
 * rescheduled.
 */
package ir.vallalor.vallalor_mobile;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.NotifyJobWorker;
import unnamed.PollThread;

public final class NotifyJob extends JobService {
    public static final int jobId = 0;

    @Override
    public final boolean onStartJob(JobParameters params) {
        new PollThread(new NotifyJobWorker(this, params)).start();
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return true;
    }

}
