/*
 * Static entry points for debug and error logging that the rest of the code calls.
 */
package com.free.data.recharge.utils;

public class Logger {

	// Logging is switched off; both methods do nothing.
	public static void logDebug(String message) {
	}

	public static void logError(String message) {
	}

}
