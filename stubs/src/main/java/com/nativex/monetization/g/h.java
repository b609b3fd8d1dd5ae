// Stand-in for NativeX's SessionListener (obfuscated name com.nativex.monetization.g.h).
package com.nativex.monetization.g;

public interface h {
    // createSessionCompleted(success, isOfferWallEnabled, sessionId)
    void a(boolean success, boolean isOfferWallEnabled, String sessionId);
}
