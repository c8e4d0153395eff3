/*
 * Builds a MediaRecorder bound to the context. The constructor that takes a Context exists from
 * API 31.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Builds the voice recorder with its context (API 31+).
 */
public final class RecorderFactory {
   public static MediaRecorder create(Context context) {
      return new MediaRecorder(context);
   }
}
