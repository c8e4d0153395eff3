/*
 * Helpers for the screen share notification. getChannel looks the channel up and createChannel
 * makes it. newBuilder binds a builder to the same CHANNEL_ID, so every notification built here
 * lands in that channel.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The screen share notification's channel and builder (API 26+).
 */
public final class CompatUtils {
   public static final String CHANNEL_ID = "vallalor_share";

   public static NotificationChannel getChannel(NotificationManager manager) {
      return manager.getNotificationChannel(CHANNEL_ID);
   }

   // The platform channel needs nothing set up before createChannel builds it.
   public static void prepareChannel() {
   }

   public static NotificationChannel createChannel() {
      // Low importance, so the notification shows without sound.
      return new NotificationChannel(CHANNEL_ID, "اشتراک صفحه", NotificationManager.IMPORTANCE_LOW);
   }

   public static Notification.Builder newBuilder(Context context) {
      return new Notification.Builder(context, CHANNEL_ID);
   }
}
