// Stand-in for Flutter's FlutterActivity: the Flutter engine and the Dart side can't be had here.
// It hosts the app's channels by name; a caller playing the Dart side calls a method on a channel
// with callFromDart and reads the reply, and what the app sends to Dart lands in sentToDart.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
    public final Map<String, PlatformChannel> channels = new HashMap<>();
    // One line a message: "channel method arguments".
    public final List<String> sentToDart = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No engine is passed in here, whereas FlutterActivity hands its FlutterEngine to
        // configureFlutterEngine.
        configureFlutterEngine();
    }

    // Called once the engine is up, as FlutterActivity does: the app creates its channels here.
    public void configureFlutterEngine() {
    }

    public final DartReply callFromDart(String channel, String method, Map<String, ?> arguments) {
        DartReply reply = new DartReply();
        PlatformChannel target = channels.get(channel);
        if (target == null || target.handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            target.handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }
}
