// Stand-in for NativeX's MonetizationManager: the session is made at once, and every ad fetch answers NO_AD
// (no NativeX server is reached).
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;

public class MonetizationManager {
    public static void createSession(Context context, String appId, String publisherUserId,
            SessionListener listener) {
        // Any app id succeeds here, and the session id is empty, whereas NativeX checks the id
        // with its server.
        listener.createSessionCompleted(true, false, "");
    }

    public static void fetchAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
        listener.onEvent(AdEvent.NO_AD, null, "No ad to show.");
    }

    // Never reached: no ad is ever fetched.
    public static void showReadyAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
    }
}
