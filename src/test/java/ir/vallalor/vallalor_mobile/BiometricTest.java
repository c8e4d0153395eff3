/*
 * Tests the vallalor/biometric channel with Robolectric's biometric shadows. Availability follows
 * the shadow manager, and authenticate builds a prompt from its arguments. Each session ends in
 * exactly one reply, from success, a cancel tap or an error.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DartReply;

public class BiometricTest extends AppTestBase {
    /**
     * Title, subtitle and cancel text pass through as given, and the test compares them against
     * the built prompt.
     */
    DartReply authenticate() {
        return call("vallalor/biometric", "authenticate", "title", "ورود", "subtitle", "اثر انگشت", "cancel", "انصراف");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void availableFollowsTheDeviceAndAuthenticateRepliesSuccess() {
        ShadowBiometricManager device = Shadow.extract(activity.getSystemService(BiometricManager.class));
        // setCanAuthenticate sets the manager's answer, so "available" gives false and then true.
        device.setCanAuthenticate(false);
        assertEquals(false, call("vallalor/biometric", "available").value);
        device.setCanAuthenticate(true);
        assertEquals(true, call("vallalor/biometric", "available").value);

        DartReply reply = authenticate();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("ورود", prompt.getTitle());
        assertEquals("اثر انگشت", prompt.getSubtitle());
        assertEquals("انصراف", prompt.getNegativeButtonText());
        // A rejected attempt leaves the status pending, with no reply until success or an error.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals("pending", reply.status);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("success", reply.value);
    }

    @Test
    public void errorsReplyCancelledOrFailedAndNothingFollowsAReply() {
        DartReply reply = authenticate();
        // The negative button's listener is read by reflection from the prompt's
        // mNegativeButtonInfo field, then clicked directly.
        DialogInterface.OnClickListener cancelButton = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo"), "listener");
        cancelButton.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancelled", reply.value);
        // An error after the cancel reply leaves "cancelled", because the shared holder already
        // marks the session as replied.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "gone");
        idle();
        assertEquals("cancelled", reply.value);

        reply = authenticate();
        // Each authenticate starts a new session with a new reply. A user cancel maps to
        // "cancelled" and a lockout to "failed".
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "user");
        idle();
        assertEquals("cancelled", reply.value);
        reply = authenticate();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        idle();
        assertEquals("failed", reply.value);
    }
}
