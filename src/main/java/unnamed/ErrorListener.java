/*
 * MediaPlayer error callback, made for each url. It releases the player via stopPlayer, then sends
 * "error" with the url when the audio channel exists.
 */
package unnamed;

import android.media.MediaPlayer;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * Releases the player when playback fails and tells Dart "error" with the url.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
   public final MainActivity activity;
   public final String url;

   public ErrorListener(MainActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      this.activity.stopPlayer();
      PlatformChannel channel = this.activity.audioChannel;
      if (channel != null) {
         channel.invoke("error", this.url, null);
      }
      // Handled: no completion follows.
      return true;
   }
}
