/*
 * A mutable flag object that every callback of one prompt session shares.
 */
package unnamed;

/**
 * Whether one authenticate call has replied; MainActivity.replyOnce reads and sets it.
 */
public final class AuthResultHolder {
   public boolean replied;
}
