// Stand-in for the Woobi SDK (obfuscated name com.woobi.u): init does nothing; the offer wall has no offers
// and says so in a Toast (no Woobi server is reached).
package com.woobi;

import android.app.Activity;
import android.widget.Toast;

public class u {
    // init(activity, listener)
    public static void a(Activity activity, Object listener) {
    }

    // showOffers(activity, appId, clientId)
    public static void a(Activity activity, String appId, String clientId) {
        Toast.makeText(activity, "No offers available.", Toast.LENGTH_LONG).show();
    }
}
