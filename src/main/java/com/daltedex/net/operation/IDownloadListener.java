/*
 * Callback contract for a download: a raw result hook that can swallow the event, then success,
 * failure with one of the codes below, or a stop carrying an exception.
 */
package com.daltedex.net.operation;

import android.os.Message;

/**
 * 下载监听器
 */
public interface IDownloadListener {
	/**
	 * 如果返回true，则不再继续执行， IDownloadListener将不再响应接下来的事件，
	 * 其onSucceeded/onFailed/onStopped 将不再被需要为回调
	 */
	boolean onDownloadResultReceived(Message info);
	
	void onDownloadSucceeded();
	
	static final int SUCCESS = 0;
	/**
	 * 客户端session已过期，需重新登录
	 */
	static final int E_INVALID_SESSION = 1;
	/**
	 * 服务器发生未知错误，重试或回馈服务器优化
	 */
	static final int E_INTERNAL_ERROR = 2;
	/**
	 * 客户端传递到服务器的下载列表有分段超出范围，客户端需修改bug。
	 */
	static final int E_INVALID_SECTION_INDEX = 3;
	
	/**
	 * errcode is one of the nonzero constants above.
	 */
	void onDownloadFailed(int errcode);
	
	/**
	 * 下载中止事件
	 * @param exception 导致中止的异常
	 */
	void onDownloadStopped(Exception exception);
}
