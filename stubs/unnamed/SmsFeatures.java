// Stand-in for Play Services' SMS retriever features.
package unnamed;

public final class SmsFeatures {
    public static final ApiFeature SMS_RETRIEVER = new ApiFeature("sms_retrieve");
}
