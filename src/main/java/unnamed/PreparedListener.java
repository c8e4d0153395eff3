/*
 * Holds no state, so one instance can serve any player. Playback begins only from this callback.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * Starts playback once the player is prepared.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
   @Override
   public final void onPrepared(MediaPlayer player) {
      player.start();
   }
}
