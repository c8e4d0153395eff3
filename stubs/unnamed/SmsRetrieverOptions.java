// Stand-in for Play Services' SMS retriever API options: there are none to set.
package unnamed;

public final class SmsRetrieverOptions {
    public static final SmsRetrieverOptions DEFAULT = new SmsRetrieverOptions();
}
