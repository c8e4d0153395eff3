/*
 * Task wrapping JobSchedulerHelper.poll with the application context. When a PollThread runs it,
 * the blocking HTTP call stays off the main thread.
 */
package unnamed;

import ir.vallalor.vallalor_mobile.MainActivity;

import kotlin.Unit;

/**
 * Polls the notification server once for the activity, as pollNow asks (kind 1).
 */
public final class PollTask implements Task {
   public final int kind;
   public final MainActivity activity;

   public PollTask(int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object run() {
      JobSchedulerHelper.poll(this.activity.getApplicationContext());
      // Unit.INSTANCE fills Task's Object return value and carries nothing.
      return Unit.INSTANCE;
   }
}
