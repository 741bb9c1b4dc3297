/*
 * Downloads a stored item into an OutputStream in fixed-size sections and reports the outcome to
 * an IDownloadListener. download saves the target, password and token, then runs PreDownload with
 * a section length of 16384. The pre-download reply arrives in onPreDownloadResultReceived and
 * gives the section count and the session id. Each section is then fetched by a DownloadProcess,
 * and onInfoReceived writes its bytes before requesting the next section, so sections arrive
 * strictly one after another. The fields hold the state of a single download.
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

import java.io.IOException;
import java.io.OutputStream;

import junit.framework.Assert;

/**
 * This class supports downloading data from remote.
 * 
 * 
 */

public class Download implements InfoListener, IPreDownloadListener {
    public Download() {}

    public Download(IDownloadListener downloadListener) {
        this();
        this.downloadListener = downloadListener;
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public final void onInfoReceived(Message msg) {
        // A zero code means msg.obj is the DownloadResponse for one section.
        if (msg.what == 0) {
            DownloadResponse res = (DownloadResponse) msg.obj;
            byte[] buf = new byte[res.Data.length];
            for (int i = 0; i < buf.length; ++i)
                buf[i] = ((Integer) res.Data[i]).byteValue();
            try {
                target.write(buf);
                target.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure turns the message into a stop carrying the IOException, so the
                // listener gets onDownloadStopped.
                msg.what = -1;
                msg.obj = e;
            }
            // With totalCount 3, sections 0 and 1 request the next index and return early; section
            // 2 falls through to close the stream and report success.
            if (msg.what == 0 && res.SectionIndex < totalCount - 1) {
                // currentIndex is incremented before the call, so the request asks for the
                // following section.
                sectionDownload(sessionId, ++currentIndex, password, token);
                return;
            }
        }
        // Reached after the last section, after any failure, and when the pre-download fails.
        try {
            target.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Closing happens before this check, so a listener that handles the message itself still
        // receives a closed stream.
        if (downloadListener == null || downloadListener.onDownloadResultReceived(msg)) return;
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
                downloadListener.onDownloadFailed(msg.what);
                break;
            case -1:// error occurred
                downloadListener.onDownloadStopped((Exception)msg.obj);
                break;
            case 0:// succeed
                downloadListener.onDownloadSucceeded();
                break;
            default:
                TLog.e(TLog.TYPE_ONLINEEVENT, TAG, String.format("what = %d, result = %s", msg.what,
                        msg.obj));
                Assert.assertFalse("should not reached.", true);
        }
    }

    /** The target is closed once the download has ended, whatever its result. */
    public final void download(int dataIndex, OutputStream target, String password, String token) {
        this.target = target;
        this.password = password;
        this.token = token;
        // Nothing is fetched until the pre-download reply arrives.
        preDownload(dataIndex, password, token);
    }

    private void preDownload(int dataIndex, String password, String token) {
        // This object is given as the IPreDownloadListener, since Download implements that
        // interface.
        PreDownload preDownload = new PreDownload(this);
        preDownload.preDownload(dataIndex, DOWNLOAD_LENGTH, password, token);
    }

    private void sectionDownload(String sessionId, int sectionIndex, String password, String token) {
        DownloadProcess download = new DownloadProcess(sessionId, sectionIndex, password, token, 
                new HttpChannel(new DaltedexHttpClient(infoHandler)), infoHandler);
        new NetAsyncTask().execute(new NetProcess[]{download});
    }

    /**
     * the implementation of the interface IPreDownloadListener
     */
    @Override
    public void onPreDownloadResultReceived(Message msg) {
        if (msg.what == 0) {
            PreDownloadResponse res = (PreDownloadResponse) msg.obj;
            // Starting at index 0 with SectionCount sections means indexes 0 through
            // SectionCount-1 are fetched.
            totalCount = res.SectionCount;
            sessionId = res.SessionId;
            currentIndex = 0;
            sectionDownload(sessionId, currentIndex, password, token);
        } else {
            // A failed pre-download goes through the normal path, so the stream is closed and the
            // listener is told.
            onInfoReceived(msg);
        }
    }

    private IDownloadListener downloadListener;
    private InfoHandler infoHandler = new InfoHandler(this);
    /**
     * Section length sent in the pre-download request.
     */
    private static final int DOWNLOAD_LENGTH = 16384;
    private OutputStream target;
    private String password;
    private String token;
    private int totalCount;
    private String sessionId;
    private int currentIndex;

    private static final String TAG = "Download";
}
