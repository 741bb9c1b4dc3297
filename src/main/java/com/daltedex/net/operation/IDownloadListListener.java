package com.daltedex.net.operation;

import android.os.Message;

/**
 * 获取用户备份列表监听器，事件通知。
 * 
 */
public interface IDownloadListListener {
	/**
	 * 如果返回true，则不再继续执行， IDownloadListListener将不再响应接下来的事件，
	 * 其onSucceeded/onFailed/onStopped 将不再被需要为回调
	 */
	boolean onDownloadListResultReceived(Message info);
	
	/**
	 * 获取用户备份列表发送成功事件
	 * @param infos 备份文件信息数组
	 */
	void onDownloadListSucceeded(BackupInfo[] infos);
	
	/**
	 * 0 marks success. The nonzero codes below are the values onDownloadListFailed receives, and
	 * info.what carries the same codes.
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
	 * 写入本地文件时发生错误
	 */
	static final int E_PERSIST_FAILED = 3;
	
	/**
	 * 获取用户备份列表失败事件。若多次失败建议检查session，客户端需要重新登录。
	 * @param errcode 错误码，见 E_* 常量
	 */
	void onDownloadListFailed(int errcode);
	
	/**
	 * 获取用户备份列表中止事件
	 * @param exception 导致中止的异常
	 */
	void onDownloadListStopped(Exception exception);
}
