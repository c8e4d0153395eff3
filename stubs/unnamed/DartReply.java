// Stand-in for the Dart side's pending answer to one call: "pending" until the app replies.
package unnamed;

public final class DartReply implements ReplyResult {
    public String status = "pending";
    public Object value;

    @Override
    public void success(Object value) {
        this.status = "success";
        this.value = value;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.status = "error";
        this.value = code + ": " + message;
    }

    @Override
    public void notImplemented() {
        this.status = "notImplemented";
    }

    @Override
    public String toString() {
        return status.equals("success") ? String.valueOf(value) : value == null ? status : status + " " + value;
    }
}
