/*
 * Walks the SMS user-consent flow. Listening registers a receiver for the SMS_RETRIEVED broadcast,
 * and that broadcast's consent intent is launched for result. The SMS text from an OK result is
 * pushed to Dart on vallalor/sms. smsArrives fakes the broadcast and returns the launched consent
 * request.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SmsTest extends AppTestBase {
    static final Intent CONSENT = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");

    // Play Services' broadcast once an SMS with a code arrives: it carries the consent screen.
    ShadowActivity.IntentForResult smsArrives() {
        activity.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT", CONSENT));
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when nothing was launched, which is what happens once the receiver is
        // gone.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void consentedSmsReachesDartUntilStopped() {
        assertEquals(true, call("vallalor/sms", "listen").value);
        // A repeated listen must leave exactly one receiver.
        call("vallalor/sms", "listen");
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());

        ShadowActivity.IntentForResult consent = smsArrives();
        // The app must launch the consent with request code 4108 and the consent intent from the
        // broadcast, and the result is routed back by that intent.
        assertEquals(4108, consent.requestCode);
        assertEquals(CONSENT.getAction(), consent.intent.getAction());
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "code 12345"));
        assertEquals(List.of("vallalor/sms message code 12345"), activity.sentToDart);

        assertEquals(true, call("vallalor/sms", "stop").value);
        assertNull(smsArrives());
    }

    @Test
    public void cancelledConsentSendsNothing() {
        call("vallalor/sms", "listen");
        // A cancelled result carries no data and must send nothing.
        shadowOf(activity).receiveResult(smsArrives().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.sentToDart.isEmpty());
    }
}
