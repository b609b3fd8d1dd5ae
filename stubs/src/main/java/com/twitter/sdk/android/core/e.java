// Stand-in for Twitter Kit's Callback<T> (obfuscated name com.twitter.sdk.android.core.e).
package com.twitter.sdk.android.core;

public abstract class e<T> {
    // success(Result<T>)
    public abstract void a(k<T> result);

    // failure(TwitterException)
    public abstract void a(r exception);
}
