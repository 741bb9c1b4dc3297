/*
 * Sends leveled debug messages to the Android system log, filtered by a global minimum priority
 * and a bit mask of message types, both held in shared static state. Each e, w, i, d or v overload
 * fixes a priority, fills in the default type when none is given, and ends in the five-argument
 * println.
 */
package com.daltedex.utilities;

/**
 * Used to print debug information, which may be disabled in specific level(log level).
 * It's similar to android.util.Log
 */
public class TLog {
	
	/**
	 * These priority values equal android.util.Log's own constants, so they pass straight to
	 * Log.println.
	 */
	public static int ERROR = 6;
	public static int WARN = 5;
	public static int INFO = 4;
	public static int DEBUG = 3;
	public static int VERBOSE = 2;

	/**
	 * A message at or above this priority prints whatever its type. It starts at INFO (4).
	 */
	protected static int defaultLevel = INFO;
	
	// Log type
	public static int TYPE_KEYPROCESS = 1;
	/**
	 * Each type is a separate bit, so several can be joined with | into one mask for
	 * setDefaultType.
	 */
	public static int TYPE_DRIVER = 2;
	public static int TYPE_CUSTOMIZATION = 4;
	public static int TYPE_ENGINE = 8;
	public static int TYPE_UI = 16;
	public static int TYPE_WIZARD = 32;
	public static int TYPE_DICTIONARY = 64;
	public static int TYPE_SURFACE = 128;
	public static int TYPE_LANGUAGE = 256;
	public static int TYPE_SETTINGS = 512;
	public static int TYPE_UPDATEWORD = 1024;
	public static int TYPE_ONLINEEVENT = 2048;
	
	/**
	 * NOOUTPUT (0) matches no type bit. ALLOUTPUT (-1) has every bit set, so any nonzero type
	 * matches it.
	 */
	public static int TYPE_NOOUTPUT = 0;
	public static int TYPE_ALLOUTPUT = -1;
	
	/**
	 * This is both the type used by overloads without a type argument and the mask that println
	 * tests each message's type against.
	 */
	protected static int defaultType = TYPE_KEYPROCESS;

	public static void setLogLevel(int level) {
		defaultLevel = level;
	}
	
	public static int getLogLevel() {
		return defaultLevel;
	}
	
	public static void setDefaultType(int type) {
		defaultType = type;
	}
	
	public static int getDefaultType() {
		return defaultType;
	}
	
	public static void e(int type, String tag, String msg) {
		println(type, ERROR, tag, msg);
	}
	
	public static void e(String tag, String msg) {
		e(defaultType, tag, msg);
	}
	
	public static void e(int type, String tag, String msg, Throwable tr) {
		println(type, ERROR, tag, msg, tr);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		e(defaultType, tag, msg, tr);
	}
	
	public static void w(int type, String tag, String msg) {
		println(type, WARN, tag, msg);
	}
	
	public static void w(String tag, String msg) {
		w(defaultType, tag, msg);
	}
	
	public static void w(int type, String tag, String msg, Throwable tr) {
		println(type, WARN, tag, msg, tr);
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		w(defaultType, tag, msg, tr);
	}
	
	public static void i(int type, String tag, String msg) {
		println(type, INFO, tag, msg);
	}
	
	public static void i(String tag, String msg) {
		i(defaultType, tag, msg);
	}
	
	public static void i(int type, String tag, String msg, Throwable tr) {
		println(type, INFO, tag, msg, tr);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		i(defaultType, tag, msg, tr);
	}
	
	public static void d(int type, String tag, String msg) {
		println(type, DEBUG, tag, msg);
	}
	
	public static void d(String tag, String msg) {
		d(defaultType, tag, msg);
	}
	
	public static void d(int type, String tag, String msg, Throwable tr) {
		println(type, DEBUG, tag, msg, tr);
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		d(defaultType, tag, msg, tr);
	}
	
	public static void v(int type, String tag, String msg) {
		println(type, VERBOSE, tag, msg);
	}
	
	public static void v(String tag, String msg) {
		v(defaultType, tag, msg);
	}
	
	public static void v(int type, String tag, String msg, Throwable tr) {
		println(type, VERBOSE, tag, msg, tr);
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		v(defaultType, tag, msg, tr);
	}
	
	protected static void println(int type, int priority, String tag, String msg) {
		println(type, priority, tag, msg, null);
	}
	
	protected static void println(int type, int priority, String tag, String msg, Throwable tr) {
		// Either test alone is enough. With level INFO and default type KEYPROCESS, d(TYPE_UI,
		// ...) has 3 < 4 and 1 & 16 = 0, so it is dropped. d(TYPE_KEYPROCESS, ...) gives 1 & 1 =
		// 1, so it prints despite its low priority.
		if(priority >= defaultLevel || (getDefaultType() & type) != TYPE_NOOUTPUT) {
			android.util.Log.println(priority, tag, msg);
			if (tr != null) {
				// The stack trace is written as a second entry with the same priority and tag.
				android.util.Log.println(priority, tag, android.util.Log.getStackTraceString(tr));
			}
		}
	}
	
	
	/**
	 * Sends one sample at each priority, one of them with an exception, so both println paths run.
	 */
	public static void test() {
		e(TYPE_KEYPROCESS, "TouchPal", "error");
		e(TYPE_KEYPROCESS, "TouchPal", "error", new Exception("error"));
		w(TYPE_ENGINE, "TouchPal", "warn");
		i(TYPE_UI, "TouchPal", "info");
		d(TYPE_WIZARD, "TouchPal", "debug");
		v(TYPE_SURFACE, "TouchPal", "verbose");
	}
}
