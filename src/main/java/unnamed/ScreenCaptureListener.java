/*
 * Forwards the platform's screenshot notice for the activity to Dart. It sends "event" with the
 * argument "screenshot" on the channel held in splitScreenChannel.
 */
package unnamed;

import android.app.Activity;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * Tells Dart of a screenshot taken while screen protection is on (API 34+).
 */
public final class ScreenCaptureListener implements Activity.ScreenCaptureCallback {
   public final MainActivity activity;

   public ScreenCaptureListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onScreenCaptured() {
      PlatformChannel channel = this.activity.splitScreenChannel;
      // With no channel set, the screenshot event is dropped.
      if (channel != null) {
         channel.invoke("event", "screenshot", null);
      }
   }
}
