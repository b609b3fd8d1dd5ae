// Stand-in for Twitter Kit's Twitter kit object (handed to Fabric): does nothing.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
