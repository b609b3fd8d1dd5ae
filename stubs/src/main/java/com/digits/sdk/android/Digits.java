// Stand-in for the Digits SDK's Digits kit: authenticate(callback, phoneNumber) takes the number as verified
// at once and hands a session for it to callback.success (no SMS is sent); its session manager keeps no
// session to clear.
package com.digits.sdk.android;

public class Digits {
    public Digits() {
    }

    public static void authenticate(AuthCallback callback, String phoneNumber) {
        callback.success(new DigitsSession(), phoneNumber);
    }

    public static SessionManager getSessionManager() {
        return new SessionManager();
    }

    public static class SessionManager {
        public void clearActiveSession() {
        }
    }
}
