/*
 * Starts a PersonalDataBackup pre-upload in the background and forwards each message from its
 * InfoHandler, after logging it, to an IPreUploadListener. A success message carries the session
 * id string as obj, as PreUploadProcess reports it; other what values are the codes below, which
 * share their values with IUploadListener so Upload can pass failures on unchanged.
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

class PreUpload implements InfoListener {
	private static final String TAG = "PreUpload";
	
	private IPreUploadListener preUploadListener;
	
	private InfoHandler infoHandler = new InfoHandler(this);
	
	PreUpload(IPreUploadListener preUploadListener) {
		this.preUploadListener = preUploadListener;
	}
	
	@Override
	public final void onInfoReceived(Message info) {
		TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("%d, %s", info.what, info.obj));
		// Without a listener the message is only logged.
		if (preUploadListener != null) {
			preUploadListener.onPreUploadResultReceived(info);
		}
	}
	
	final static int SUCCESS = 0;
	/**
	 * 客户端session已过期，需重新登录
	 */
	final static int E_INVALID_SESSION = 1;
	/**
	 * 服务器发生未知错误，重试或回馈服务器优化
	 */
	final static int E_INTERNAL_ERROR = 2;
	/**
	 * 服务器持久化失败，需重试或反馈
	 */
	final static int E_PERSIST_FAILED = 3;

	/**
	 * Each call builds its own channel and process.
	 */
	final void preUpload(String dataType, int sectionCount, String password, String description, String token) {
		IChannel channel = new HttpChannel(new DaltedexHttpClient(infoHandler));
		PreUploadProcess preUploadProcess = new PreUploadProcess(dataType, sectionCount, password, description, token, channel, infoHandler);
		new NetAsyncTask().execute(new NetProcess[]{preUploadProcess});
	}
}
