// Stand-in for the Facebook SDK's AccessToken: the current token is the one the LoginButton stand-in set.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // The token is kept only in memory here, whereas the Facebook SDK also caches it on the
        // device and broadcasts the change.
        current = token;
    }
}
