/*
 * Starts account registration on a background task and maps the reported messages to
 * IRegisterListener calls. register builds a RegisterProcess over an HttpChannel whose client uses
 * this object's InfoHandler, and the process reports through the same handler. In onInfoReceived,
 * msg.what 0 means success and -1 means the call stopped, with the Exception in msg.obj. The codes
 * 1 to 4 are the failure values defined on IRegisterListener.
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
 * This class registers the user to the remote server.
 * 
 *
 */

public class Register implements InfoListener {
    public Register() {};

    public Register(IRegisterListener listener) {
        this();
        registerListener = listener;
    }

    public void setRegisterListener(IRegisterListener listener) {
        registerListener = listener;
    }

    @Override
    public final void onInfoReceived(Message msg) {
        // A missing listener drops the message; a listener that returns true from
        // onRegisterResultReceived has handled it, and the switch is skipped.
        if (registerListener != null) {
            if (registerListener.onRegisterResultReceived(msg)) return;
        } else return;

        switch (msg.what) {
            case IRegisterListener.E_USER_EXISTS:
            case IRegisterListener.E_INVALID_EMAIL:
            case IRegisterListener.E_INVALID_PASSWORD:
            case IRegisterListener.E_INVALID_USERNAME:
                registerListener.onRegisterFailed(msg.what);
                break;
            case -1:// error occurred
                registerListener.onRegisterStopped((Exception)msg.obj);
                break;
            case 0:// succeed
                // Success carries no payload here, so msg.obj is not read, unlike login.
                registerListener.onRegisterSucceeded();
                break;
            default:
                TLog.e(TLog.TYPE_ONLINEEVENT, TAG, String.format("what = %d, result = %s", msg.what,
                        msg.obj));
                Assert.assertFalse("should not reached.", true);
        }
    }

    public final void register(String username, String password, String email) {
        // Each call gets a fresh channel and process, and all of them report to the same
        // infoHandler.
        RegisterProcess lp = new RegisterProcess(username, password, email, new HttpChannel(new DaltedexHttpClient(infoHandler)),
                infoHandler);
        new NetAsyncTask().execute(new NetProcess[]{lp});
    }

    private IRegisterListener registerListener;
    private InfoHandler infoHandler = new InfoHandler(this);
    
    private static final String TAG = "Register";
}
