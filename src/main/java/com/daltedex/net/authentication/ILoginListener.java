package com.daltedex.net.authentication;

import android.os.Message;

/**
 * The login listener, actually an information listener.
 * 
 */

public interface ILoginListener {
    /**
     * The login actually succeeded.
     * 
     * @param token The returned token.
     */
    void onLoginSucceeded(String token);

    /**
     * The login actually failed.
     * <p> Possible what value:
     *      <li>{@link #E_ACCESS_DENIED}</li>
     *      <li>{@link #E_INVALID_CREDENTIAL}</li>
     *      <li>{@link #E_UNKNOWN_DEVICE}</li>
     * @param what The error ID.
     */
    void onLoginFailed(int what);

    /**
     * The service call is stopped. Possible reason includes: timeout,
     * network failure, etc.
     * 
     * @param e The exception, which can be used to determine the exact reason.
     */
    void onLoginStopped(Exception e);

    /**
     * Called for every received result before onLoginSucceeded,
     * onLoginFailed, or onLoginStopped.
     * 
     * @return false to trigger default behavior, otherwise we believe the
     *         listener has properly handled the information.
     */
    boolean onLoginResultReceived(Message msg);

    /* Defines the possible succeed, ACCESS_DENIED, INVALID_CREDENTIAL codes. */
    public static final int SUCCESS = 0;
    public static final int E_ACCESS_DENIED = 2;
    public static final int E_INVALID_CREDENTIAL = 1;
    public static final int E_UNKNOWN_DEVICE = 3;
}
