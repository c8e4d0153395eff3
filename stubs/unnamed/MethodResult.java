// Stand-in for Flutter's MethodChannel.Result, as the handler receives it; ReplyResult answers.
package unnamed;

public interface MethodResult {
}
