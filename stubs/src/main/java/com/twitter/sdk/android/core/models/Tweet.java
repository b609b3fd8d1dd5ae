// Stand-in for Twitter Kit's Tweet model with its user (fields empty in the stand-in).
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final User user = new User();

    public static class User {
        public String name = "";
        public String email = "";
        public int friendsCount;
        public String location = "";
    }
}
