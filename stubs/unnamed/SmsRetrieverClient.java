// Stand-in for Play Services' SMS retriever client, which can't be had here. It accepts the
// request to start the SMS user consent; the consented SMS then arrives as the SMS_RETRIEVED
// broadcast, which on a device Play Services sends.
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class SmsRetrieverClient {
    public static final Object API = "SmsRetriever.API";

    public SmsRetrieverClient(Context context, Activity activity, Object api, Object clientKey, SmsRetrieverOptions options) {
    }

    // Accepted: there is no service to hand the request to.
    public void execute(int method, TaskApiCallBuilder call) {
    }
}
