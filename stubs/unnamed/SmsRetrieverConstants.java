// Stand-in for Play Services' SMS retriever client key.
package unnamed;

public final class SmsRetrieverConstants {
    public static final Object CLIENT_KEY = "SmsRetriever.CLIENT_KEY";
}
