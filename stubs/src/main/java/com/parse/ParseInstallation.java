// Stand-in for the Parse SDK's ParseInstallation: the installation id is made once (a random UUID) and kept
// in the "parse" preferences; saves do nothing.
package com.parse;

import android.content.SharedPreferences;

import java.util.UUID;

public class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();
    private static String installationId;

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public void saveInBackground() {
    }

    public synchronized String getInstallationId() {
        if (installationId == null) {
            SharedPreferences prefs = Parse.context == null ? null
                    : Parse.context.getSharedPreferences("parse", 0);
            installationId = prefs == null ? null : prefs.getString("installationId", null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString();
                if (prefs != null)
                    prefs.edit().putString("installationId", installationId).commit();
            }
        }
        return installationId;
    }
}
