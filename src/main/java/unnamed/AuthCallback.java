/*
 * Biometric prompt callback that turns the platform's success and error events into one string
 * reply through MainActivity.replyOnce. It shares its AuthResultHolder with the cancel button's
 * listener, so whichever of them fires first gives the session's only reply.
 */
package unnamed;

import android.hardware.biometrics.BiometricPrompt;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * Replies "success", or on an error "cancelled" when the user cancelled and "failed" otherwise,
 * once. A rejected finger replies nothing: the prompt stays for another try.
 */
public final class AuthCallback extends BiometricPrompt.AuthenticationCallback {
   public final AuthResultHolder holder;
   public final ReplyResult result;

   public AuthCallback(AuthResultHolder holder, ReplyResult result) {
      this.holder = holder;
      this.result = result;
   }

   @Override
   public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
      MainActivity.replyOnce(this.holder, this.result, "success");
   }

   @Override
   public final void onAuthenticationError(int errorCode, CharSequence errString) {
      // Lockout, hardware loss and every other code give "failed". BiometricTest checks both
      // branches.
      MainActivity.replyOnce(this.holder, this.result, errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED ? "cancelled" : "failed");
   }
}
