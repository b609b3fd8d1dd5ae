// Stand-in for the Digits SDK's Digits kit: authenticate(callback, phoneNumber) takes the number as verified
// at once and hands a session for it to callback.success (no SMS is sent).
package com.digits.sdk.android;

public class Digits {
    public Digits() {
    }

    public static void authenticate(AuthCallback callback, String phoneNumber) {
        callback.success(new DigitsSession(), phoneNumber);
    }
}
