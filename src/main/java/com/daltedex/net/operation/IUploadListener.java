package com.daltedex.net.operation;

import android.os.Message;

/**
 * 上传处理监听器。
 */
public interface IUploadListener {
	/**
	 * 如果返回true，则不再继续执行， IUploadListener将不再响应接下来的事件，
	 * onSucceeded/onFailed/onStopped 将不再被需要为回调
	 */
	boolean onUploadResultReceived(Message info);
	
	/**
	 * Called once, after every section has reported success, unless onUploadResultReceived
	 * returned true.
	 */
	void onUploadSucceeded();
	
	/**
	 * 操作成功
	 */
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
	 * 持久化失败
	 */
	static final int E_PERSIST_FAILED = 3;
	
	/**
	 * Upload only passes the E_* codes below to this method.
	 */
	void onUploadFailed(int errcode);
	
	/**
	 * 上传中止事件
	 * @param exception 导致中止的异常
	 */
	void onUploadStopped(Exception exception);
}
