// Stand-in for Flutter's MethodChannel.Result: the reply to one call.
package unnamed;

public interface ReplyResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
