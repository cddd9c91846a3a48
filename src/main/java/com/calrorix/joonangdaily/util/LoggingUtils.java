/*
 * Thin wrappers over android.util.Log that drop every message unless setDev(true) was called. All
 * but one of them prefix the message with the caller's file, method and line.
 */
package com.calrorix.joonangdaily.util;

import android.util.Log;

public class LoggingUtils {

	public static String TAG = "LoggingUtils";

	private static boolean isDev = false;

	public static void setDev(boolean dev) {
		LoggingUtils.isDev = dev;
	}
	
	// d
	public static void debug(String msg){
		if(isDev) Log.d(TAG, buildLogMsg(msg));
	}
	public static void debug(String tag, String msg) {
		// Unlike the other two-argument wrappers, this one logs msg without the caller prefix.
		if(isDev) Log.d(tag, msg);
    }

	// e
	public static void error(String msg){
		if(isDev) Log.e(TAG, buildLogMsg(msg));
	}
	public static void error(String tag, String msg) {
		if(isDev) Log.e(tag, buildLogMsg(msg));
	}

	// w
	public static void warning(String msg){
		if(isDev) Log.w(TAG, buildLogMsg(msg));
	}
	public static void warning(String tag, String msg) {
		if(isDev) Log.w(tag, buildLogMsg(msg));
	}

	// i
	public static void info(String msg){
		if(isDev) Log.i(TAG, buildLogMsg(msg));
	}
	public static void info(String tag, String msg){
		if(isDev) Log.i(tag, buildLogMsg(msg));
	}

	
	/**
	 * Prefixes the message with the caller's file name, method name and line number.
	 */
	public static String buildLogMsg(String message) {

		// Frame 0 is this method and frame 1 the wrapper that called it, so index 2 is that
		// wrapper's caller; calling buildLogMsg directly therefore tags the caller's caller.
		// Output looks like "[MainActivity.onCreate:42]message".
		StackTraceElement ste = new Exception().getStackTrace()[2];

		return "[" + ste.getFileName().replace(".java", "") + "."
				+ ste.getMethodName() + ":" + ste.getLineNumber() + "]"
				+ message;
	}
}
