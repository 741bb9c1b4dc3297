/*
 * Receives every raw pre-download message that PreDownload relays.
 */
package com.daltedex.net.operation;

import android.os.Message;

/**
 * 预下载监听器接口
 */
interface IPreDownloadListener {
	
	void onPreDownloadResultReceived(Message info);
}
