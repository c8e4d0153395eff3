/*
 * Foreground service that shows an ongoing notification while started. It cannot be bound, since
 * onBind returns null. From API 26 it first makes sure the notification channel exists.
 */
package ir.vallalor.vallalor_mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import unnamed.CompatUtils;
import unnamed.ForegroundStarter;

public final class ScreenShareService extends Service {
    public static final int serviceId = 0;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager mgr = this.getSystemService(NotificationManager.class);
        // The channel is created only when CompatUtils cannot find it, so repeated start commands
        // do not recreate it.
        if (Build.VERSION.SDK_INT >= 26 && CompatUtils.getChannel(mgr) == null) {
            CompatUtils.prepareChannel();
            mgr.createNotificationChannel(CompatUtils.createChannel());
        }

        Notification.Builder nb = Build.VERSION.SDK_INT >= 26 ? CompatUtils.newBuilder(this) : new Notification.Builder(this);
        Notification notification = nb.setSmallIcon(2131165298).setContentTitle("نمونه").setContentText("\u0635\u0641\u062d\u0647\u0654 \u0634\u0645\u0627 \u062f\u0631 \u06a9\u0644\u0627\u0633 \u0622\u0646\u0644\u0627\u06cc\u0646 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.").setOngoing(true).build();
        // On API 29 and above, ForegroundStarter starts foreground mode. Older versions call
        // startForeground directly with id 7302.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundStarter.start(this, notification);
        } else {
            this.startForeground(7302, notification);
        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated until a
        // new start command arrives.
        return START_NOT_STICKY;
    }
}
