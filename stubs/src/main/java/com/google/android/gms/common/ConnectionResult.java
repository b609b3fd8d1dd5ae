// Stand-in for Google Play services' ConnectionResult: c() = error code, d() = resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int c() {
        return errorCode;
    }

    public PendingIntent d() {
        return resolution;
    }
}
