// Stand-in for Google Analytics' Tracker: sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /**
     * These flags are ignored; the real Tracker applies them.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
    }
}
