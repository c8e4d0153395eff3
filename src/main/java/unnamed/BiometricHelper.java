/*
 * A one-line factory for the platform BiometricPrompt.Builder. prepare does nothing, so calling it
 * any number of times before builder changes nothing.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

/**
 * The biometric prompt's builder (API 28+).
 */
public final class BiometricHelper {
   // The platform prompt needs nothing set up before builder is called.
   public static void prepare() {
   }

   public static BiometricPrompt.Builder builder(Context context) {
      return new BiometricPrompt.Builder(context);
   }
}
