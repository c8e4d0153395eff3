/*
 * Two static pass-throughs to Context methods that exist only on newer API levels.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Context calls that need a newer API level than the app's minimum.
 */
public final class ContextHelper {
   // API 33+: the SMS retriever's and the system's broadcasts come from outside the app.
   public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
      // RECEIVER_EXPORTED lets broadcasts sent by other apps and by the system reach the receiver.
      return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
   }

   // API 26+.
   public static ComponentName startForegroundService(Context context, Intent intent) {
      // Returns the started service's component, or null when none is found. The service must then
      // call startForeground promptly.
      return context.startForegroundService(intent);
   }
}
