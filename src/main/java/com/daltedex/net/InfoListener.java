/*
 * Receives the messages an InfoHandler posts, on that handler's thread.
 */
package com.daltedex.net;

import android.os.Message;

public interface InfoListener {
    public void onInfoReceived(Message msg);
}
