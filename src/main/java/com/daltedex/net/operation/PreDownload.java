/*
 * Starts a pre-download request in the background and hands each message reported through its
 * InfoHandler, after logging it, to an IPreDownloadListener. preDownload builds a fresh HTTP
 * channel and a PreDownloadProcess that share this object's handler, so the reply comes back
 * through onInfoReceived with the server result code below as what and the whole response as obj.
 */
package com.daltedex.net.operation;

import android.os.Message;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.net.HttpChannel;
import com.daltedex.net.IChannel;
import com.daltedex.net.InfoHandler;
import com.daltedex.net.InfoListener;
import com.daltedex.net.NetAsyncTask;
import com.daltedex.net.NetProcess;
import com.daltedex.utilities.TLog;

class PreDownload implements InfoListener {
	
	private static final String TAG = "PreDownload";
	
	private IPreDownloadListener preDownloadListener;
	
	private InfoHandler infoHandler = new InfoHandler(this);

	PreDownload() { 
		super();
	}
	
	PreDownload(IPreDownloadListener preDownloadListener) {
		this();
		this.preDownloadListener = preDownloadListener;
	}
	
	@Override
	public final void onInfoReceived(Message info) {
		TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("%d, %s", info.what, info.obj));
		// Without a listener the message is only logged.
		if (preDownloadListener != null) {
			preDownloadListener.onPreDownloadResultReceived(info);
		}
	}
	
	final static int SUCCESS = 0;
	/**
	 * 客户端错误，客户端检测分段index并修改
	 */
	final static int E_INVALID_DATA_INDEX = 1;
	/**
	 * 服务器错误，重试或反馈
	 */
	final static int E_INTERNAL_ERROR = 2;
	/**
	 * 客户端错误，客户端检测expectedSectionSize并修改。
	 */
	final static int E_INVALID_SECTION_SIZE = 3;

	/**
	 * Each call opens its own channel; all calls share one handler.
	 */
	final void preDownload(int personalDataIndex, int expectedSectionSize, String password, String token) {
		IChannel channel = new HttpChannel(new DaltedexHttpClient(infoHandler));
		PreDownloadProcess preDownloadProcess = new PreDownloadProcess(personalDataIndex, expectedSectionSize, password, token, channel, infoHandler);
		new NetAsyncTask().execute(new NetProcess[]{preDownloadProcess});
	}
}
