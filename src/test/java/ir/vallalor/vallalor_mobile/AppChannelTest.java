package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.DartReply;

public class AppChannelTest extends AppTestBase {
    @Test
    public void appVersionRepliesTheManifestsVersion() {
        assertEquals(Map.of("code", 1L, "name", "1.0.0"), call("vallalor/app", "appVersion").value);
        assertEquals("notImplemented", call("vallalor/app", "nosuch").status);
    }
}
