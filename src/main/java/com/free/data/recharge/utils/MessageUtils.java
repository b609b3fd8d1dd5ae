/*
 * Stateless static helpers for forms: swapping a pair of views, showing short toasts and trimming
 * a picked phone number down to its national digits.
 */
package com.free.data.recharge.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers of the forms.
 */
public class MessageUtils {

    /** Hides one view and shows the other in its place (e.g. a text and its editor). */
    public static void swapViews(View hide, View show) {
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        // Focus moves to the shown view, so an editor brought in by the swap is ready for input.
        show.requestFocus();
    }

    /** A short validation message for the form of the given view. */
    public static void showMessage(Context context, View anchor, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Digits of a picked phone number without the country prefix: the given prefix (e.g. "+44")
     * is cut off; with no prefix, only the last 10 digits are kept.
     */
    public static String formatMobileNumber(String number, String countryPrefix) {
        // Everything but digits, such as "+", spaces and dashes, is stripped from both inputs
        // first; null counts as empty.
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        String prefix = countryPrefix == null ? "" : countryPrefix.replaceAll("[^0-9]", "");
        if (prefix.length() > 0) {
            // Example: "+44 7700 900123" with prefix "+44" gives "7700900123". A number that does
            // not start with the prefix, or is only the prefix, is returned as its digits.
            if (digits.startsWith(prefix) && digits.length() > prefix.length()) {
                digits = digits.substring(prefix.length());
            }
        } else if (digits.length() > 10) {
            // Example with no prefix: "0091 98765 43210" becomes "00919876543210", which is cut to
            // its last ten digits, "9876543210".
            digits = digits.substring(digits.length() - 10);
        }
        return digits;
    }
}
