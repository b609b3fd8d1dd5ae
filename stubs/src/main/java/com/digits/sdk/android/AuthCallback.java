// Stand-in for the Digits SDK's AuthCallback (implemented by MyApplication).
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
