/*
 * Calls the task once and drops its result. Tests find these threads by type and join them.
 */
package unnamed;

/**
 * Runs one Task on its own thread.
 */
public final class PollThread extends Thread {
   public final Task task;

   public PollThread(Task task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.run();
   }
}
