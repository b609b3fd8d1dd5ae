// Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated name com.google.android.gms.analytics.h.a_2):
// builds the event as a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<String, String>();

        // setCategory(String)
        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        // setAction(String)
        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        // setValue(long)
        public a_2 a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        // setLabel(String)
        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        // build()
        public Map<String, String> a() {
            return hit;
        }
    }
}
