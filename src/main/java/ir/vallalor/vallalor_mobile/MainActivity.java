/*
 * Bridges the Flutter engine to Android features. configureFlutterEngine builds seven named
 * channels, each handled by a PluginChannelHandler picked by index, and keeps channels 2, 3 and 4
 * so that activity callbacks can push split-screen events, consented SMS text and audio updates to
 * Dart. The activity's fields hold shared state for recording, playback, screen protection,
 * broadcast receivers, a pending permission reply and a notification route. onDestroy releases all
 * of this in a fixed order before the superclass runs.
 */
package ir.vallalor.vallalor_mobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;

import unnamed.AuthResultHolder;
import unnamed.BaseActivity;
import unnamed.ContextHelper;
import unnamed.PlatformChannel;
import unnamed.PluginChannelHandler;
import unnamed.ReplyResult;
import unnamed.ScreenCaptureListener;
import unnamed.SmsReceiver;

public final class MainActivity extends BaseActivity {
    public static final int defaultValue = 0;
    public PlatformChannel splitScreenChannel;
    public PlatformChannel smsChannel;
    public PlatformChannel audioChannel;
    /**
     * Answered and cleared by onRequestPermissionsResult for request code 4107, so each stored
     * reply gets at most one map.
     */
    public ReplyResult pendingPermissionResult;
    /**
     * onCreate overwrites this, possibly with null. onNewIntent only replaces it when the intent
     * carries a route.
     */
    public String initialRoute;
    public MediaRecorder recorder;
    public String recordingPath;
    /**
     * Wall-clock milliseconds. stopRecording subtracts this from System.currentTimeMillis to get
     * the clip length.
     */
    public long recordingStartTime;
    public MediaPlayer player;
    /**
     * Mirrors the window flags set by setScreenProtection. It gates the split-screen events and
     * tells onDestroy to undo the protection.
     */
    public boolean screenProtected;
    public boolean secureToggling;
    public ScreenCaptureListener screenCaptureCallback;
    /**
     * Non-null only while protection is on. The null check in setScreenProtection keeps the
     * screen-off receiver to a single registration.
     */
    public SmsReceiver screenOffReceiver;
    public SmsReceiver smsReceiver;

    // Delivers the value only on the first call for the given holder.
    public static final void replyOnce(final AuthResultHolder holder, final ReplyResult reply, final String value) {
        // The first call marks the holder, so later calls with the same holder deliver nothing and
        // reply.success runs at most once per holder.
        if (!holder.replied) {
            holder.replied = true;
            reply.success(value);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cold start from a notification: the route waits for takeLaunchRoute.
        this.initialRoute = this.getIntent().getStringExtra("vallalor_route");
    }

    // The host calls this once the engine is up: each channel gets its command set by handlerId,
    // and channels 2, 3 and 4 are kept for what the app sends to Dart.
    @Override
    public final void configureFlutterEngine() {
        String[] names = {"vallalor/app", "vallalor/notify", "vallalor/screen", "vallalor/sms", "vallalor/audio", "vallalor/biometric", "vallalor/share"};
        PlatformChannel[] created = new PlatformChannel[names.length];
        // The index i serves as both the array slot and the handlerId, so reordering names changes
        // which command set each channel gets and which channels the fields below capture. For
        // example, "vallalor/screen" at index 2 gets handler 2 and becomes splitScreenChannel.
        for (int i = 0; i < names.length; i++) {
            created[i] = new PlatformChannel(this, names[i]);
            created[i].setMethodCallHandler(new PluginChannelHandler(this, i));
        }
        this.splitScreenChannel = created[2];
        this.smsChannel = created[3];
        this.audioChannel = created[4];
    }

    public final boolean openAppSettings() {
        try {
            // The package: URI opens this app's own details page in system settings. If
            // startActivity throws, for example when no activity handles the action, the method
            // returns false instead.
            Intent data = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivity(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4108: SMS user consent request
        if (requestCode == 4108 && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            if (message != null) {
                PlatformChannel smsChannelOrNull = this.smsChannel;
                if (smsChannelOrNull != null) {
                    smsChannelOrNull.invoke("message", message, null);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Passing false to stopRecording deletes any partial recording file. Protection is only
        // undone when it is on, and only then are the flags cleared and the screen-off receiver
        // and capture callback removed.
        this.unregisterSmsReceiver();
        this.stopRecording(false);
        this.stopPlayer();
        if (this.screenProtected) {
            this.setScreenProtection(false);
        }

        super.onDestroy();
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The event goes out only on entering multi-window mode while protection is on. Leaving
        // the mode sends nothing.
        if (this.screenProtected && isInMultiWindowMode) {
            PlatformChannel channel = this.splitScreenChannel;
            if (channel != null) {
                channel.invoke("event", "split_screen", null);
            }
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String route = intent.getStringExtra("vallalor_route");
        // The route is kept when the extra is absent, so a plain relaunch intent does not wipe a
        // route that is still pending.
        if (route != null) {
            String value = route;
            this.initialRoute = value;
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Picture-in-picture is reported with the same "split_screen" value, so Dart sees one kind
        // of event for both modes.
        if (this.screenProtected && isInPictureInPictureMode) {
            PlatformChannel channel = this.splitScreenChannel;
            if (channel != null) {
                channel.invoke("event", "split_screen", null);
            }
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4107: runtime permission request
        if (requestCode == 4107) {
            // Covers indices 0 to length-1. With an empty permissions array the range 0..-1 is
            // empty, so the reply is an empty map.
            IntProgression indices = new IntProgression(0, permissions.length - 1, 1);
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indices, 10));
            // The map capacity is never below 16. LinkedHashMap keeps the request order of the
            // permissions.
            Map<String, Boolean> results = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            IntIterator iterator = indices.iterator();

            while (iterator.hasNext()) {
                int i = iterator.nextInt();
                String permission = permissions[i];
                // A grant entry missing from a shorter grantResults array counts as denied. 0 is
                // PERMISSION_GRANTED. For example, permissions [A, B] with grantResults [0] give
                // {A=true, B=false}.
                Integer grant = i >= 0 && i < grantResults.length ? grantResults[i] : null;
                results.put(permission, grant != null && grant == 0);
            }

            ReplyResult pending = this.pendingPermissionResult;
            if (pending != null) {
                pending.success(results);
            }

            // Clearing the reply means a later result with the same code cannot reply to the same
            // request a second time.
            this.pendingPermissionResult = null;
        }

    }

    public final void setScreenProtection(boolean enabled) {
        this.screenProtected = enabled;
        Window window = this.getWindow();
        // FLAG_SECURE | FLAG_KEEP_SCREEN_ON
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Every call resets this, whether protection is turned on or off.
        this.secureToggling = false;
        // Repeated enable calls reuse the existing receiver. On API 33 and above, registration
        // goes through ContextHelper.
        if (enabled && this.screenOffReceiver == null) {
            SmsReceiver r = new SmsReceiver(this, 1);
            IntentFilter f = new IntentFilter("android.intent.action.SCREEN_OFF");
            if (Build.VERSION.SDK_INT >= 33) {
                ContextHelper.registerReceiver(this, r, f);
            } else {
                this.registerReceiver(r, f);
            }

            this.screenOffReceiver = r;
        } else if (!enabled) {
            SmsReceiver r = this.screenOffReceiver;
            if (r != null) {
                try {
                    // unregisterReceiver throws if the receiver is no longer registered. That
                    // error is swallowed, and the field is cleared either way.
                    this.unregisterReceiver(r);
                } catch (Throwable ignored) {
                    // failures are ignored
                }
            }

            this.screenOffReceiver = null;
        }

        // Screen capture callbacks only exist from API 34, so on older versions only FLAG_SECURE
        // guards the screen.
        if (Build.VERSION.SDK_INT >= 34) {
            if (enabled && this.screenCaptureCallback == null) {
                ScreenCaptureListener cb = new ScreenCaptureListener(this);
                this.registerScreenCaptureCallback(this.getMainExecutor(), cb);
                this.screenCaptureCallback = cb;
            } else if (!enabled) {
                ScreenCaptureListener cb = this.screenCaptureCallback;
                if (cb != null) {
                    this.unregisterScreenCaptureCallback(cb);
                    this.screenCaptureCallback = null;
                }
            }
        }
    }

    public final void stopPlayer() {
        MediaPlayer p = this.player;
        if (p != null) {
            try {
                // stop can throw IllegalStateException if the player never started. The error is
                // ignored so that release still runs.
                p.stop();
            } catch (Throwable ignored) {
                // failures are ignored
            }

            p.release();
        }

        this.player = null;
    }

    // Returns the recording's path and duration when it is kept; otherwise deletes the file and returns null.
    public final Map stopRecording(boolean keep) {
        MediaRecorder rec = this.recorder;
        if (rec != null) {
            String pathLocal = this.recordingPath;
            // Duration is taken before stop. For example, a start at 10000 and a stop at 10650
            // give 650 ms. That is below the 700 ms minimum, so the file is deleted and null is
            // returned.
            long durationMs = System.currentTimeMillis() - this.recordingStartTime;
            // The fields are cleared before stop, and the finally block always releases the
            // recorder, so a throwing stop still leaves nothing behind for the next call.
            this.recorder = null;
            this.recordingPath = null;
            boolean ok;
            try {
                rec.stop();
                ok = true;
            } catch (Exception e) {
                ok = false;
            } finally {
                rec.release();
            }

            // The file is kept only if the caller asked, stop succeeded, a path exists and the
            // clip reached 700 ms. In every other case it is deleted below.
            if (keep && ok && pathLocal != null && durationMs >= 700L) {
                return MapsKt.mapOf(new Pair[]{new Pair("path", pathLocal), new Pair("ms", durationMs)});
            }

            if (pathLocal != null) {
                (new File(pathLocal)).delete();
            }
        }

        return null;
    }

    public final void unregisterSmsReceiver() {
        SmsReceiver r = this.smsReceiver;
        if (r != null) {
            try {
                this.unregisterReceiver(r);
            } catch (Throwable ignored) {
                // failures are ignored
            }
        }

        this.smsReceiver = null;
    }
}
