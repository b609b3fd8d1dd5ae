// Stand-in for Twitter Kit's TwitterSession (obfuscated name com.twitter.sdk.android.core.u): a() = user id.
package com.twitter.sdk.android.core;

public class u {
    private final long userId;

    public u(long userId) {
        this.userId = userId;
    }

    public long a() {
        return userId;
    }
}
