/*
 * Delivers status and error messages from network work to an InfoListener through the Android
 * message queue, so onInfoReceived runs on the thread whose Looper the handler was created on.
 * reportError sends the exception with what set to ERROR_MSG; report sends any other flag with
 * optional content.
 */
package com.daltedex.net;

import android.os.Handler;
import android.os.Message;

import junit.framework.Assert;

public class InfoHandler extends Handler{

    public static final int CANCELED = -2;
    public static final int ERROR_MSG = -1;

    InfoListener infoListener;

    public InfoHandler(InfoListener infoListener) {
        super(); 
        this.infoListener = infoListener;
        // Fails with an assertion error when no listener is given.
        Assert.assertNotNull(infoListener);
    }

    @Override
    public void handleMessage(Message msg) {
        infoListener.onInfoReceived(msg);
    }

    public void reportError(Exception e) {
        Message msg = this.obtainMessage(InfoHandler.ERROR_MSG, e);
        this.sendMessage(msg);
    }

    public void report(int messageFlag) {
        Message msg = this.obtainMessage(messageFlag);
        this.sendMessage(msg);
    }

    public void report(int messageFlag, Object content) {
        Message msg = this.obtainMessage(messageFlag, content);
        this.sendMessage(msg);
    }

}
