package unnamed;

import android.app.job.JobParameters;
import android.content.Context;

import ir.vallalor.vallalor_mobile.NotifyJob;

import kotlin.Unit;

/**
 * Runs the notification job's work, then reports the job finished.
 */
public final class NotifyJobWorker implements Task {
   public final JobParameters params;
   public final NotifyJob job;

   public NotifyJobWorker(NotifyJob job, JobParameters jobParameters) {
      this.job = job;
      this.params = jobParameters;
   }

   @Override
   public final Object run() {
      NotifyJob notifyJob = this.job;
      JobParameters params = this.params;
      try {
         Context applicationContext = notifyJob.getApplicationContext();
         // One poll of the notification server; the job itself stays scheduled.
         JobSchedulerHelper.poll(applicationContext);
      } catch (Exception e) {
         // Failures are ignored so the job is always finished below
      }
      // Passing false asks JobScheduler not to retry this run.
      notifyJob.jobFinished(params, false);
      return Unit.INSTANCE;
   }
}
