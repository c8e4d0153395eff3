/*
 * Promotes the given service to the foreground with its ongoing notification, declaring the media
 * projection type.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Starts the screen share service in the foreground as a media projection (API 29+).
 */
public final class ForegroundStarter {
   public static void start(Service service, Notification notification) {
      // 7302 is the notification's id, so posting again with it replaces the same notification.
      service.startForeground(7302, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
   }
}
