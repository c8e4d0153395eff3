// Stand-in for Flutter's MethodChannel: a named channel between the app and the Dart side.
package unnamed;

public final class PlatformChannel {
    public final BaseActivity host;
    public final String name;
    public MethodCallHandler handler;

    public PlatformChannel(BaseActivity host, String name) {
        this.host = host;
        this.name = name;
        host.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    // Sends a call to the Dart side; the stand-in's Dart side only takes note of it.
    public void invoke(String method, Object arguments, ReplyResult callback) {
        // The callback is never answered, whereas Flutter delivers Dart's reply to it.
        host.sentToDart.add(name + " " + method + " " + arguments);
    }
}
