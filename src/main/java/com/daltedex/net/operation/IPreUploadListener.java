/*
 * Receives every raw pre-upload message that PreUpload relays, unfiltered.
 */
package com.daltedex.net.operation;

import android.os.Message;

/**
 * 预上传事件监听器接口
 */
interface IPreUploadListener {

	void onPreUploadResultReceived(Message info);
}
