/*
 * MediaPlayer completion callback, made for each played url. It first releases the activity's
 * player through stopPlayer, then reports the url to Dart.
 */
package unnamed;

import android.media.MediaPlayer;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * Releases the player when playback completes and tells Dart "completed" with the url.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
   public final MainActivity activity;
   public final String url;

   public CompletionListener(MainActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      this.activity.stopPlayer();
      PlatformChannel channel = this.activity.audioChannel;
      // With no channel the player is still released, but Dart is told nothing.
      if (channel != null) {
         channel.invoke("completed", this.url, null);
      }
   }
}
