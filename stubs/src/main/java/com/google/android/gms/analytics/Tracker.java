// Stand-in for Google Analytics' Tracker: sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    // enableExceptionReporting(boolean)
    public void a(boolean enabled) {
    }

    // enableAutoActivityTracking(boolean)
    public void b(boolean enabled) {
    }

    // enableAdvertisingIdCollection(boolean)
    public void c(boolean enabled) {
    }

    // send(Map)
    public void a(Map<String, String> hit) {
    }
}
