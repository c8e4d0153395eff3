/*
 * Keeps the prompt's allowed authenticator and the availability check on one constant, so the
 * check and the prompt ask for the same class.
 */
package unnamed;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

/**
 * The authenticator that the prompt allows and that availability is checked for (API 30+).
 */
public final class BiometricCompat {
   /**
    * The BIOMETRIC_WEAK bitmask also takes in strong sensors.
    */
   public static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK;

   public static void configure(BiometricPrompt.Builder builder) {
      builder.setAllowedAuthenticators(AUTHENTICATORS);
   }

   public static int canAuthenticate(BiometricManager manager) {
      // Returns a BiometricManager status code such as BIOMETRIC_SUCCESS, not a boolean.
      return manager.canAuthenticate(AUTHENTICATORS);
   }
}
