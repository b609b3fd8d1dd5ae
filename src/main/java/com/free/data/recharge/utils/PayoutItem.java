/*
 * Field holder filled by ResponseParser.readPayouts from one plan object. amount is read as an
 * int, and the other fields are strings that start empty.
 */
package com.free.data.recharge.utils;

/**
 * One plan of a payout (gift card, PayPal, Paytm, coupon...).
 */
public class PayoutItem {
    public String goalType = "", link = "", title = "", currencyPrefix = "", payMode = "", id = "";
    /** Comma separated list of countries the plan is not offered in. */
    public String excludedCountries = "";
    public int amount;
}
