/*
 * Negative-button handler for the biometric prompt. It shares the AuthResultHolder with
 * AuthCallback, so a cancel tap followed by an error from the same session still yields one reply.
 */
package unnamed;

import android.content.DialogInterface;

import ir.vallalor.vallalor_mobile.MainActivity;

/**
 * The prompt's cancel button: replies "cancelled", once.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
   public final AuthResultHolder holder;
   public final ReplyResult result;

   public CancelListener(AuthResultHolder holder, ReplyResult result) {
      this.holder = holder;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MainActivity.replyOnce(this.holder, this.result, "cancelled");
   }
}
