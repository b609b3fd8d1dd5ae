// Stand-in for the Parse SDK's ParseUser: one automatic (anonymous) user; saves do nothing.
package com.parse;

public class ParseUser {
    private static final ParseUser current = new ParseUser();

    public static void enableAutomaticUser() {
    }

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void saveInBackground() {
    }
}
