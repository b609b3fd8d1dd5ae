// Stand-in for Twitter Kit's Result<T> (obfuscated name com.twitter.sdk.android.core.k): field a = data.
package com.twitter.sdk.android.core;

public class k<T> {
    public final T a;

    public k(T data) {
        a = data;
    }
}
