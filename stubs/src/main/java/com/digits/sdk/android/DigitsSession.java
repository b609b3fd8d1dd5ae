// Stand-in for the Digits SDK's DigitsSession (handed on to DialogUtils.showDigitsLoginDialog).
package com.digits.sdk.android;

public class DigitsSession {
}
