/*
 * Stores the install broadcast's referrer in a private preferences file of its own under one key.
 * Sign-in code reads it with getReferrer and removes it with clearReferrer.
 */
package com.free.data.recharge.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Install referrer (com.android.vending.INSTALL_REFERRER): kept until a sign-in has sent it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without the extra leaves any stored referrer untouched.
        if (referrer != null) {
            // commit writes synchronously, so the value is saved before onReceive returns and the
            // process may end.
            context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
        }
    }

    public static String getReferrer(Context context) {
        // An empty string means no referrer is stored.
        return context.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrer", "");
    }

    public static void clearReferrer(Context context) {
        context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().remove("referrer").commit();
    }
}
