/*
 * Static helpers that inspect the device and the app's environment: connectivity, installed
 * packages, dp-to-pixel conversion, install date, root and emulator checks, and hiding the
 * keyboard. isNetworkConnected also records the active network type in the shared static
 * networkType, which stays readable after the check. The root and emulator checks combine several
 * independent signals and return true as soon as one matches. The emulator check reads system
 * properties through reflection and reports true if that lookup throws.
 */
package com.free.data.recharge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {
    /**
     * Holds the Wi-Fi type until the first isNetworkConnected call; -1 means no connection was
     * found.
     */
    public static int networkType = ConnectivityManager.TYPE_WIFI;

    public static boolean isNetworkConnected(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        if (ni == null || !ni.isConnectedOrConnecting()) {
            networkType = -1;
            return false;
        }
        networkType = ni.getType();
        return true;

    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static String getInstallDate(String packageName, String format, Context ctx) {
        String date = "";
        try {
            // Any failure, such as an unknown package or an invalid pattern, leaves the empty
            // string as the result.
            long firstInstall = ctx.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
            Date d = new Date(firstInstall);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            date = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        // First signal: the build was signed with test keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        // Each probe counts only when the process exits with status 0, which for which means su
        // was found.
        if (canExecute("/system/xbin/which su") || canExecute("/system/bin/which su") || canExecute("which su")) {
            return true;
        }
        return false;
    }

    private static boolean canExecute(String command) {
        // Exceptions from exec or waitFor leave the result false; waitFor blocks the calling
        // thread until the process ends.
        boolean retval = false;
        try {
            Process process = Runtime.getRuntime().exec(command);
            retval = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
        }
        return retval;
    }

    public static Boolean isEmulator(Context context) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by name; if it is
            // missing, the catch below runs.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // True if any one signal matches: the ro.secure flag is off, the qemu kernel flag is
            // set, the product or model contains sdk, an operator is named Android, or any Build
            // field equals one of the fixed emulator values.
            boolean result = getSystemProperty(systemProperties, "ro.secure").equalsIgnoreCase("0") || getSystemProperty(systemProperties, "ro.kernel.qemu").equalsIgnoreCase("1") || Build.PRODUCT.contains("sdk") ||
                    Build.MODEL.contains("sdk") || telephonyManager.getSimOperatorName() != null && telephonyManager.getSimOperatorName().equals("Android") || telephonyManager.getNetworkOperatorName() != null
                    && telephonyManager.getNetworkOperatorName().equals("Android") || !(!Build.BOARD.equals("unknown") && !Build.BRAND.equals("generic") && !Build.DEVICE.equals("generic") && !Build.FINGERPRINT
                    .equals("generic" + "\u2020\u2020") && !Build.HARDWARE.equals("goldfish") && !Build.ID.equals("FRF91") && !Build.MANUFACTURER.equals("FRF91") && !Build.MODEL.equals("sdk") && !Build.PRODUCT
                    .equals("sdk") && !Build.SERIAL.equals("null") && !Build.PRODUCT.equals("test-keys") && !Build.PRODUCT.equals("android-build"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during the checks is reported as an emulator.
            return true;
        }
    }

    /**
     * Reflectively calls the static get(String) on the given class and casts the result to String;
     * if get returns null, the equalsIgnoreCase calls in isEmulator throw and land in its catch.
     */
    public static String getSystemProperty(Class<?> propertyClass, String propertyName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] typeArray = new Class[1];
        typeArray[0] = String.class;
        Method getterMethod = propertyClass.getMethod("get", typeArray);

        Object[] params = new Object[1];
        params[0] = propertyName;
        return (String) getterMethod.invoke(propertyClass, params);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing when there is no activity or no focused view, since the window token comes
        // from the focused view.
        View v = activity != null ? activity.getCurrentFocus() : null;
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
