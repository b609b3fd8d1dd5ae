// Stand-in for Twitter Kit's TweetComposer kit object (handed to Fabric): does nothing.
package com.twitter.sdk.android.tweetcomposer;

public class TweetComposer {
}
