/*
 * One receiver class serves two broadcasts, told apart by kind. Both branches act only on the
 * activity and never call a Dart channel themselves.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * Kind 0 receives SMS_RETRIEVED and starts the SMS user consent for result 4108; kind 1 receives
 * SCREEN_OFF and marks it for consumeScreenOff.
 */
public final class SmsReceiver extends BroadcastReceiver {
   public final MainActivity activity;
   public final int kind;

   public SmsReceiver(MainActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if (this.kind == 1) {
         this.activity.secureToggling = true;
         return;
      }
      // The consent intent rides in the SMS retriever broadcast. When the extra is missing, this
      // is null and the broadcast is ignored.
      Intent consent = intent.getParcelableExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
      if (consent != null) {
         try {
            // The consent screen's answer comes back to the activity's onActivityResult under
            // request code 4108.
            this.activity.startActivityForResult(consent, 4108);
         } catch (Exception e) {
            // No consent screen: no message reaches Dart.
         }
      }
   }
}
