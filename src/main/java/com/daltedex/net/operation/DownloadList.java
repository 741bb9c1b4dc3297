/*
 * Fetches the list of stored backups for a data type and reports it to an IDownloadListListener.
 * downloadList starts a DownloadListProcess on a background task, with a channel and process that
 * share this object's InfoHandler. onInfoReceived maps msg.what 0 to success with the entries, and
 * -1 to a stop with the Exception in msg.obj. The codes 1 to 3 become a failure code.
 */
package com.daltedex.net.operation;

import android.os.Message;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.net.HttpChannel;
import com.daltedex.net.InfoHandler;
import com.daltedex.net.InfoListener;
import com.daltedex.net.NetAsyncTask;
import com.daltedex.net.NetProcess;
import com.daltedex.utilities.TLog;

import junit.framework.Assert;

public class DownloadList implements InfoListener {
    public DownloadList() {}

    public DownloadList(IDownloadListListener downloadListListener) {
        this();
        this.downloadListListener = downloadListListener;
    }

    @Override
    public final void onInfoReceived(Message msg) {
        // Without a listener the message is dropped; a listener that returns true has taken it
        // over.
        if (downloadListListener == null || downloadListListener.onDownloadListResultReceived(msg)) return;
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
                downloadListListener.onDownloadListFailed(msg.what);
                break;
            case -1:// error occurred
            	downloadListListener.onDownloadListStopped((Exception)msg.obj);
                break;
            case 0:// succeed
                // msg.obj is the raw Object[] from the response. Each element is cast into a typed
                // BackupInfo array, so an empty list gives an empty array.
                Object[] array = (Object[])msg.obj;
                BackupInfo[] backupInfos = new BackupInfo[array.length];
                for(int i=0; i<backupInfos.length; i++) {
                    backupInfos[i] = (BackupInfo)array[i];
                }
            	downloadListListener.onDownloadListSucceeded(backupInfos);
                break;
            default:
                TLog.e(TLog.TYPE_ONLINEEVENT, TAG, String.format("what = %d, result = %s", msg.what,
                        msg.obj));
                Assert.assertFalse("should not reached.", true);
        }
    }

    /**
     * The token is passed to the process as its credential.
     */
    public final void downloadList(String dataType,String password,String token) {
        DownloadListProcess downloadList = new DownloadListProcess(dataType, password, token, 
                new HttpChannel(new DaltedexHttpClient(infoHandler)), infoHandler);
        new NetAsyncTask().execute(new NetProcess[]{downloadList});
    }

    private IDownloadListListener downloadListListener;
    private InfoHandler infoHandler = new InfoHandler(this);
    
    private static final String TAG = "DownloadList";
}
