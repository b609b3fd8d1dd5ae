/*
 * Read-only row type. Its fields are package-private so that ResponseParser, in the same package,
 * can fill them, while other code reads them only through the getters. Every field starts as an
 * empty string until it is filled.
 */
package com.free.data.recharge.utils;

/**
 * A history row (earning, recharge or payout); ResponseParser fills the fields.
 */
public class HistoryItem {
    /** Earnings "dd-MM-yyyy HH:mm:ss", recharges "yyyy-MM-dd HH:mm:ss" */
    String date = "";
    /** "recharge", "payout", "earning"... */
    String type = "";
    String amount = "";
    String mojoAmount = "";
    String appName = "";
    String id = "";

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getMojoAmount() {
        return mojoAmount;
    }

    public String getAppName() {
        return appName;
    }

    public String getId() {
        return id;
    }
}
