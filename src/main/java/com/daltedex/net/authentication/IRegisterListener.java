package com.daltedex.net.authentication;

import android.os.Message;

/**
 * The register listener, actually an information listener.
 * 
 */

public interface IRegisterListener {
    /**
     * Register actually succeeded.
     */
    void onRegisterSucceeded();

    /**
     * Register actually failed.
     * 
     * <p> Possible what value
     *      <li>{@link #E_USER_EXISTS}</li>
     *      <li>{@link #E_INVALID_USERNAME}</li>
     *      <li>{@link #E_INVALID_PASSWORD}</li>
     *      <li>{@link #E_INVALID_EMAIL}</li>
     * @param what The error ID.
     */
    void onRegisterFailed(int what);

    /**
     * Register stopped. Cause includes timeout, network error, invalid
     * responses, etc. Only normal responses are processed by
     * onRegisterSucceeded, onRegisterFailed.
     * 
     * @param e The exception describing the cause.
     */
    void onRegisterStopped(Exception e);

    /**
     * Called for every received result before onRegisterSucceeded,
     * onRegisterFailed, onRegisterStopped.
     * 
     * @return false to trigger default behavior, otherwise we believe the
     *         listener has properly handled the information.
     */
    boolean onRegisterResultReceived(Message msg);

    /* Defines the possible succeed, USER_EXISTS, etc codes. */
    public static final int SUCCESS = 0;
    public static final int E_USER_EXISTS = 1;
    public static final int E_INVALID_USERNAME = 2;
    public static final int E_INVALID_PASSWORD = 3;
    public static final int E_INVALID_EMAIL = 4;
}
