// Stand-in for the Digits SDK's session manager (obfuscated name com.digits.sdk.android.aa): f() = the
// instance, c() = clear the active session (the stand-in keeps none).
package com.digits.sdk.android;

public class aa {
    private static final aa instance = new aa();

    public static aa f() {
        return instance;
    }

    public void c() {
    }
}
