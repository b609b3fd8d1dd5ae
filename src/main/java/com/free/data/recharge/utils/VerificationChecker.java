/*
 * Decides from the stored payout verification type whether a recharge or payout must wait for a
 * verification, and starts that verification when one is pending. A caller that gets 1 should stop
 * its action; the verification flow picks it up again.
 */
package com.free.data.recharge.utils;

import android.content.Context;

import com.digits.sdk.android.Digits;
import com.free.data.recharge.MyApplication;
import com.free.data.recharge.RechargeController;

/**
 * Before a recharge or payout: is a verification the server asked for still pending?
 */
public class VerificationChecker {

    /**
     * 0 when nothing is pending (no payout verification type, or its verified flag is set). Else
     * starts the verification ("1": Google account through AuthManager, "2": phone through Digits)
     * and returns 1; the controller's pending action is resumed when it succeeds.
     */
    public static int check(Context context, UserSession session, RechargeController controller) {
        // Any type other than "1" or "2", including empty, falls through to 0.
        String type = session.getPayoutVerificationType();
        if (type.equals("1") && !session.getEmailVerified().equals("1")) {
            // The picker is created once and kept on the controller, so later checks reuse it.
            if (controller.accountPicker == null) {
                controller.accountPicker = AuthManager.attach(controller);
            }
            controller.accountPicker.start(context);
            return 1;
        }
        if (type.equals("2") && !session.getMobileVerified().equals("1")) {
            // The application object must be MyApplication, or the cast throws; the stored phone
            // number is passed in as the number to verify.
            Digits.authenticate(((MyApplication) context.getApplicationContext()).getDigitsCallback(), session.getPhoneNumber());
            return 1;
        }
        return 0;
    }
}
