/*
 * Tests the vallalor/app and vallalor/notify methods that need no server: the app version,
 * permission requests, launch routes and the settings fallback. Every call goes through
 * AppTestBase.call, which idles the main looper, so replies posted there are already visible when
 * the assertions run.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.DartReply;

public class AppChannelTest extends AppTestBase {
    static final String AUDIO = "android.permission.RECORD_AUDIO";
    static final String BIOMETRIC = "android.permission.USE_BIOMETRIC";

    @Test
    public void appVersionRepliesTheManifestsVersion() {
        // The code and name come from the test build's manifest, and the code arrives as a long.
        // An unknown method gets the status "notImplemented".
        assertEquals(Map.of("code", 1L, "name", "1.0.0"), call("vallalor/app", "appVersion").value);
        assertEquals("notImplemented", call("vallalor/app", "nosuch").status);
    }

    @Test
    public void permissionsAllHeldReplyAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO, BIOMETRIC);
        // With every permission already granted, the reply comes at once, mapping each name to
        // true.
        assertEquals(Map.of(AUDIO, true, BIOMETRIC, true), call("vallalor/app", "request", "permissions", List.of(AUDIO, BIOMETRIC)).value);
    }

    @Test
    public void missingPermissionRepliesWithTheSystemsAnswerOnce() {
        shadowOf(activity.getApplication()).grantPermissions(BIOMETRIC);
        DartReply reply = call("vallalor/app", "request", "permissions", List.of(AUDIO, BIOMETRIC));
        // Only the missing permission is requested, under request code 4107, and the reply waits
        // for the system's result.
        assertEquals("pending", reply.status);
        assertEquals(List.of(AUDIO), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so AUDIO maps to false.
        activity.onRequestPermissionsResult(4107, new String[]{AUDIO}, new int[]{-1});
        assertEquals(Map.of(AUDIO, false), reply.value);
        // Clearing value and then delivering a second result checks that a later callback does not
        // reply again.
        reply.value = null;
        activity.onRequestPermissionsResult(4107, new String[]{AUDIO}, new int[]{0});
        assertNull(reply.value);
    }

    @Test
    public void launchRouteIsRepliedOnceFromTheLaunchIntentAndFromNewIntents() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("vallalor_route", "/chat/7");
        // Replaces the base class's activity with one launched with the route extra.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("/chat/7", call("vallalor/notify", "takeLaunchRoute").value);
        // The route is consumed by the first take, so the second take gives null.
        assertNull(call("vallalor/notify", "takeLaunchRoute").value);

        // A new intent carrying a route makes it available for exactly one more take.
        activity.onNewIntent(new Intent().putExtra("vallalor_route", "/class/3"));
        assertEquals("/class/3", call("vallalor/notify", "takeLaunchRoute").value);
        assertNull(call("vallalor/notify", "takeLaunchRoute").value);
    }

    @Test
    public void settingsScreenThatCannotOpenFallsBackToTheAppSettings() throws Exception {
        // checkActivities makes startActivity throw when nothing resolves the intent. With no
        // settings screen registered, openAutostart therefore replies false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("vallalor/notify", "openAutostart").value);

        // Registers an activity matching the app-details settings action with a "package:" URI, so
        // the fallback intent resolves.
        IntentFilter appSettings = new IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS");
        appSettings.addCategory(Intent.CATEGORY_DEFAULT);
        appSettings.addDataScheme("package");
        ComponentName settings = new ComponentName("com.android.settings", "AppDetails");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, appSettings);
        assertEquals(true, call("vallalor/notify", "openAutostart").value);
        // The fallback's data URI names this app's own package.
        assertEquals("package:ir.vallalor.vallalor_mobile", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
