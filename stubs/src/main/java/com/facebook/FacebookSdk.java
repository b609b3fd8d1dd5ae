// Stand-in for the Facebook SDK's FacebookSdk: initialises nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
