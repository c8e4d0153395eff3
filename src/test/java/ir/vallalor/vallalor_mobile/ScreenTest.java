/*
 * Checks the screen-protection, screen-share and teardown behaviour by acting as the Dart side:
 * each test calls channel methods through call, then reads what Robolectric's shadows recorded.
 * Those records are window flags, registered broadcast receivers, the activity's screen-capture
 * callbacks, started and stopped services, and the media player. Events the app pushes to Dart are
 * read from activity.sentToDart in the order they were sent. Broadcasts and posted callbacks run
 * only when the main looper is idled, so every send is followed by an idle before asserting.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.ArrayMap;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ScreenTest extends AppTestBase {
    /**
     * 0x2000 is FLAG_SECURE and 0x80 is FLAG_KEEP_SCREEN_ON. Masking the window flags with their
     * sum gives 0x2080 when both are set and 0 when both are cleared.
     */
    static final int SECURE_AND_KEEP_ON = 0x2000 | 0x80;

    // The capture callbacks registered with the system for this activity (API 34+).
    ArrayMap<?, ?> captureCallbacks() {
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        // The handler field is read as null until a capture callback has been registered, and null
        // is counted as zero registrations rather than failing the reflective read.
        return handler == null ? new ArrayMap<>() : ReflectionHelpers.getField(handler, "mScreenCaptureRegistrations");
    }

    @Test
    public void protectionReportsSplitScreenScreenshotsAndScreenOffUntilStopped() {
        // The first start replies false. The repeated start below must not add a second receiver
        // or capture callback, which the counts of 1 check.
        assertEquals(false, call("vallalor/screen", "start").value);
        call("vallalor/screen", "start");
        assertEquals(SECURE_AND_KEEP_ON, activity.getWindow().getAttributes().flags & SECURE_AND_KEEP_ON);
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        assertEquals(1, captureCallbacks().size());

        activity.onMultiWindowModeChanged(true, new Configuration());
        // The framework's capture observer is called directly to simulate the system reporting a
        // screenshot.
        Object observer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler"), "mObserver");
        ReflectionHelpers.callInstanceMethod(observer, "onScreenCaptured");
        shadowOf(Looper.getMainLooper()).idle();
        // Each line is channel, method and arguments, so an event call with argument split_screen
        // gives the first entry.
        assertEquals(List.of("vallalor/screen event split_screen", "vallalor/screen event screenshot"), activity.sentToDart);

        // consumeScreenOff reads and resets: false before any screen-off, true once after the
        // broadcast, then false again.
        assertEquals(false, call("vallalor/screen", "consumeScreenOff").value);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call("vallalor/screen", "consumeScreenOff").value);
        assertEquals(false, call("vallalor/screen", "consumeScreenOff").value);

        assertEquals(true, call("vallalor/screen", "stop").value);
        assertEquals(0, activity.getWindow().getAttributes().flags & SECURE_AND_KEEP_ON);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertEquals(0, captureCallbacks().size());
        // After stop, a multi-window change must send nothing, so the list keeps its two earlier
        // entries.
        activity.onMultiWindowModeChanged(true, new Configuration());
        assertEquals(2, activity.sentToDart.size());
    }

    @Test
    public void shareRunsTheForegroundServiceWithItsNotificationUntilStopped() {
        assertEquals(true, call("vallalor/share", "start").value);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records startService, so the service is built from the recorded intent
        // and driven through create and one start command by hand.
        ScreenShareService service = Robolectric.buildService(ScreenShareService.class, started).create().startCommand(0, 1).get();
        assertEquals(7302, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // This is compared as a raw resource id, so it must match the value the build assigns to
        // the notification's small icon.
        assertEquals(2131165298, shown.getSmallIcon().getResId());
        assertEquals("نمونه", shown.extras.getString(Notification.EXTRA_TITLE));
        // The ongoing flag keeps the notification from being dismissed while the share runs.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        assertEquals(true, call("vallalor/share", "stop").value);
        assertEquals(started.getComponent(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    public void destroyUnregistersEverythingDropsTheRecordingAndStopsThePlayer() throws Exception {
        // The grant lets startRecording go ahead, and the media info gives the URL a 60000 ms
        // duration with no preparation delay, so play works without a network.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.org/a.m4a"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        call("vallalor/screen", "start");
        call("vallalor/sms", "listen");
        call("vallalor/audio", "startRecording");
        call("vallalor/audio", "play", "url", "https://example.org/a.m4a");
        // The file is created at recordingPath so that its deletion on destroy can be observed.
        File recording = new File(activity.recordingPath);
        assertTrue(recording.createNewFile());
        // The reference is kept because destroy sets activity.player to null.
        MediaPlayer player = activity.player;
        // Two receivers are registered, one for screen and one for SMS.
        assertEquals(2, shadowOf(activity.getApplication()).getRegisteredReceivers().size());

        // Pause, stop and destroy run in the order the system uses.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertEquals(0, captureCallbacks().size());
        assertFalse(recording.exists());
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.player);
    }
}
