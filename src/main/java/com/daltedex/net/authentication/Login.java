/*
 * Starts a login on a background task and turns the resulting messages into calls on an
 * ILoginListener. login builds a LoginProcess around an HttpChannel, and the channel's client and
 * the process share the one InfoHandler that was created with this object as its listener. In
 * onInfoReceived, msg.what selects the callback: 0 passes the token in msg.obj, -1 passes an
 * Exception, and the codes 1 to 3 report a failure.
 */
package com.daltedex.net.authentication;

import android.os.Message;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.net.HttpChannel;
import com.daltedex.net.InfoHandler;
import com.daltedex.net.InfoListener;
import com.daltedex.net.NetAsyncTask;
import com.daltedex.net.NetProcess;
import com.daltedex.utilities.TLog;

import junit.framework.Assert;

/**
 * This class performs user login and returns login results.
 * 
 * 
 */
public class Login implements InfoListener {

    public Login() {};

    public Login(ILoginListener listener) {
        this();
        loginListener = listener;
    }

    public void setLoginListener(ILoginListener listener) {
        loginListener = listener;
    }

    @Override
    public final void onInfoReceived(Message msg) {
        // With no listener the message is dropped; a listener that returns true from
        // onLoginResultReceived takes over, and none of the callbacks below run.
        if (loginListener == null || loginListener.onLoginResultReceived(msg)) return;
        switch (msg.what) {
            case ILoginListener.E_ACCESS_DENIED:
            case ILoginListener.E_INVALID_CREDENTIAL:
            case ILoginListener.E_UNKNOWN_DEVICE:
                loginListener.onLoginFailed(msg.what);
                break;
            case -1:// error occurred
                loginListener.onLoginStopped((Exception)msg.obj);
                break;
            case 0:// succeed
                loginListener.onLoginSucceeded((String)msg.obj);
                break;
            default:
                TLog.e(TLog.TYPE_ONLINEEVENT, TAG, String.format("what = %d, result = %s", msg.what,
                        msg.obj));
                Assert.assertFalse("should not reached.", true);
        }
    }

    /**
     * Start login.
     * 
     * @param username
     * @param password
     */
    public final void login(String username, String password) {
        // Each call makes a new channel and process, so repeated calls run as separate tasks that
        // share infoHandler and the listener.
        LoginProcess lp = new LoginProcess(username, password, new HttpChannel(new DaltedexHttpClient(infoHandler)), infoHandler);
        new NetAsyncTask().execute(new NetProcess[]{lp});
    }

    private ILoginListener loginListener;
    /**
     * One handler for the life of this object, passed to every login started from it.
     */
    private InfoHandler infoHandler = new InfoHandler(this);

    private static final String TAG = "Login";
}
