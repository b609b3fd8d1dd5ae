// Stand-in for the Parse SDK's Parse: initialize keeps the context (for the installation id); no Parse
// server is reached.
package com.parse;

import android.content.Context;

public class Parse {
    static Context context;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.context = context.getApplicationContext();
    }
}
