// Stand-in for Google Play services' GoogleAuthUtil: getToken answers "token:" + the account name at once
// (no Google service is reached).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // This never throws or blocks, whereas the Play services call does network work and can
        // throw.
        return "token:" + accountName;
    }
}
