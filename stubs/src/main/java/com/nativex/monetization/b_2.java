// Stand-in for NativeX's MonetizationManager (obfuscated name com.nativex.monetization.b_2): the session is
// made at once, and every ad fetch answers NO_AD (no NativeX server is reached).
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.f.a_2;
import com.nativex.monetization.f.d;
import com.nativex.monetization.g.h;
import com.nativex.monetization.g.j;

public class b_2 {
    // createSession(context, appId, publisherUserId, sessionListener)
    public static void a(Context context, String appId, String publisherUserId, h listener) {
        listener.a(true, false, "");
    }

    // fetchAd(activity, placement, onAdEventListener)
    public static void b(Activity activity, d placement, j listener) {
        listener.a(a_2.NO_AD, null, "No ad to show.");
    }

    // showReadyAd(activity, placement, onAdEventListener): never reached, no ad is ever fetched
    public static void a(Activity activity, d placement, j listener) {
    }
}
