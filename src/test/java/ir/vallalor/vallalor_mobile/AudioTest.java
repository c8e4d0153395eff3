/*
 * Tests the vallalor/audio channel. Recording runs with the microphone permission granted, and
 * playback uses a media source registered with Robolectric. The main looper stays paused, so
 * completion and errors are reached by idling it for a set duration.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends AppTestBase {
    static final String URL = "https://example.org/voice.m4a";

    @Before
    public void holdMicrophoneAndMedia() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // MediaInfo(3000, 0) means 3000 ms long with 0 ms of preparation delay, so the player
        // prepares and starts without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    // Starts a recording and stands for the recorder's output file, which Robolectric does not write.
    File record() throws Exception {
        assertEquals(true, call("vallalor/audio", "startRecording").value);
        File file = new File(activity.recordingPath);
        assertEquals(activity.getCacheDir(), file.getParentFile());
        assertTrue(file.getName().matches("voice-\\d+\\.m4a"));
        // createNewFile must return true, which also proves no file of that name existed before.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void recordingOf700msOrMoreIsKept() throws Exception {
        File file = record();
        // A real sleep. The kept length must be at least 750 ms, so the duration follows wall
        // time, not the looper's clock.
        Thread.sleep(750);
        Map<?, ?> kept = (Map<?, ?>) call("vallalor/audio", "stopRecording").value;
        assertEquals(file.getPath(), kept.get("path"));
        assertTrue((long) kept.get("ms") >= 750);
        assertTrue(file.exists());
    }

    @Test
    public void recordingUnder700msIsDropped() throws Exception {
        File file = record();
        // Stopping at once stays under 700 ms, so the reply is null, the file is deleted and the
        // recorder field is cleared.
        assertNull(call("vallalor/audio", "stopRecording").value);
        assertFalse(file.exists());
        assertNull(activity.recorder);
    }

    @Test
    public void playbackStartsOncePreparedAndTellsDartWhenItCompletes() {
        assertEquals(false, call("vallalor/audio", "play", "url", "").value);
        assertEquals(true, call("vallalor/audio", "play", "url", URL).value);
        MediaPlayer player = activity.player;
        // With no preparation delay, PreparedListener has already started playback when the call
        // returns.
        assertTrue(player.isPlaying());
        // Advancing 3000 ms of looper time plays the media to its end, which fires
        // CompletionListener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(List.of("vallalor/audio completed " + URL), activity.sentToDart);
        // END is the player's state after release, and the activity's player field is null by
        // then.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.player);
    }

    @Test
    public void playbackThatFailsTellsDart() {
        String broken = "https://example.org/broken.m4a";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // Schedules an error 500 ms into playback. Its extra code is not sent to Dart.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        call("vallalor/audio", "play", "url", broken);
        MediaPlayer player = activity.player;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Only "error" is sent. ErrorListener returns true, so no "completed" message follows.
        assertEquals(List.of("vallalor/audio error " + broken), activity.sentToDart);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
