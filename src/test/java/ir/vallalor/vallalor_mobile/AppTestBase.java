/*
 * Shared setup for the activity tests. Every test gets a freshly launched MainActivity and a call
 * helper that plays Dart invoking a channel method.
 */
package ir.vallalor.vallalor_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DartReply;

// Starts MainActivity as Android does and plays the Dart side on its channels.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so tests can deliver new intents through the lifecycle, as NotifyTest does.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    DartReply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // Arguments alternate between key and value, and an odd count throws
        // ArrayIndexOutOfBoundsException. Example: call(c, m, "url", u) sends {url: u}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartReply reply = activity.callFromDart(channel, method, arguments);
        // Idles the main looper so replies posted to the main thread are in place on return. Work
        // on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }
}
