/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the caller's class,
 * method and line, found by walking the current stack. Debug output can be switched off with
 * disableDebugMessages, while verbose and error messages are always written.
 */
package com.samsung.dockingaudio_tab.util;

import android.text.TextUtils;

/**
 * Convenience class for logging.
 */
public final class Log {

	/**
	 * Static, so switching it off affects every caller for the rest of the process, and nothing
	 * switches it back on.
	 */
	private static boolean D = true;
	private static final String TAG = "DockAudio";

	public static void disableDebugMessages() {
		D = false;
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, getLocation() + msg);
	}

	public static void d(String msg) {
		if (D) android.util.Log.d(TAG, getLocation() + msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, getLocation() + msg);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, getLocation() + msg, tr);
	}

	private static String getLocation() {
		final String className = Log.class.getName();
		final StackTraceElement[] traces = Thread.currentThread()
				.getStackTrace();
		boolean found = false;

		// Frames before the first Log frame, such as getStackTrace itself, are passed over. The
		// first frame after the run of Log frames is reported as "[Caller:method:line]: ".
		for (int i = 0; i < traces.length; i++) {
			StackTraceElement trace = traces[i];
			try {
				if (found) {
					// startsWith also skips nested classes of Log, whose names begin with the same
					// prefix.
					if (!trace.getClassName().startsWith(className)) {
						Class<?> clazz = Class.forName(trace.getClassName());
						return "[" + getClassName(clazz) + ":"
								+ trace.getMethodName() + ":"
								+ trace.getLineNumber() + "]: ";
					}
				} else if (trace.getClassName().startsWith(className)) {
					found = true;
					continue;
				}
			} catch (ClassNotFoundException e) {
			}
		}

		// Returned when no caller frame follows the Log frames, or every candidate class failed to
		// load.
		return "[]: ";
	}

	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}

			// Anonymous classes have an empty simple name, so a call from the click listener in
			// MusicAppFragment is reported as MusicAppFragment.
			return getClassName(clazz.getEnclosingClass());
		}

		return "";
	}
}
