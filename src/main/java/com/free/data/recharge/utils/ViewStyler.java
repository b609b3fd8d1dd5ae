/*
 * Static helpers that set text size in scaled pixels, typeface and colour on a TextView, so a
 * change here reaches every screen that calls them. None uses the Context argument. Each sets only
 * the properties it names and leaves the rest as the layout had them.
 */
package com.free.data.recharge.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes, colours and typefaces shared by several screens.
 */
public class ViewStyler {

    /** The sign-in button. */
    public static void applyButtonStyle(TextView button, Context context) {
        // Sizes are in sp, so they grow with the user's font-scale setting.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(Color.WHITE);
    }

    /** Drawer rows and the coupon field. */
    public static void applyStyle(TextView view, Context context) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Only size and typeface change; the text colour stays as the layout set it.
        view.setTypeface(Typeface.SANS_SERIF);
    }

    /** The drawer's copyright line. */
    public static void applyFooterStyle(TextView view, Context context) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(Color.GRAY);
    }

    /** The balance of the wallet and data dialogs. */
    public static void styleAmount(TextView view, Context context) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** The amount of a payout plan card. */
    public static void stylePlanText(TextView view, Context context) {
        // The text size is left as the layout set it.
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.DKGRAY);
    }
}
