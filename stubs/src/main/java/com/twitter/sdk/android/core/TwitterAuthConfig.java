// Stand-in for Twitter Kit's TwitterAuthConfig: holds nothing; no Twitter service is reached.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
