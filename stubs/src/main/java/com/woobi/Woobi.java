// Stand-in for the Woobi SDK: init does nothing; the offer wall has no offers and says so in a Toast (no
// Woobi server is reached).
package com.woobi;

import android.app.Activity;
import android.widget.Toast;

public class Woobi {
    public static void init(Activity activity, Object listener) {
    }

    public static void showOffers(Activity activity, String appId, String clientId) {
        Toast.makeText(activity, "No offers available.", Toast.LENGTH_LONG).show();
    }
}
