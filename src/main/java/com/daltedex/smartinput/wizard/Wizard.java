package com.daltedex.smartinput.wizard;

/**
 * Holds the wizard's debug switches and log tag; the event, popup and scenario flags all follow
 * DEBUG.
 */
public class Wizard {
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_EVENT = DEBUG;
	public static final boolean DEBUG_POPUP = DEBUG;
	public static final boolean DEBUG_SCENARIO = DEBUG;

	public static final String TAG = "wizard";
}
