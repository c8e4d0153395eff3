// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package unnamed;

public interface MethodCallHandler {
    /**
     * It declares throws Exception, which Flutter's handler does not.
     */
    void onMethodCall(MethodCall call, ReplyResult result) throws Exception;
}
