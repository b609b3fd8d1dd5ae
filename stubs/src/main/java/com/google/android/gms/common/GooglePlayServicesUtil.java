// Stand-in for Google Play services' GooglePlayServicesUtil: no error is user-recoverable; the error dialog
// is a plain message dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {
    public static boolean isUserRecoverableError(int errorCode) {
        // This is always false, whereas Play services treats missing, outdated or disabled Play
        // services as recoverable.
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
