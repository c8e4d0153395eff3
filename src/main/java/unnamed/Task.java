/*
 * A single method that returns Object. PollTask returns Unit.INSTANCE from it.
 */
package unnamed;

/**
 * A piece of work run off the main thread by PollThread.
 */
public interface Task {
   Object run();
}
