// Stand-in for the Zopim (Zendesk) chat SDK's ZopimChat: init(...).build() starts nothing.
package com.zopim.android.sdk.api;

public class ZopimChat {
    public static DefaultConfig init(String accountKey) {
        return new DefaultConfig();
    }

    public static class DefaultConfig {
        public void build() {
        }
    }
}
