/*
 * Listing reply; BackupInfos starts as a BackupInfo array holding one empty entry.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordResponse;

public class DownloadListResponse extends PasswordResponse {
	public DownloadListResponse(){}
	
	public DownloadListResponse(String password) {
		super(password);
	}

	public int ResultCode;
	
    public Object[] BackupInfos = new BackupInfo[]{new BackupInfo()};
}
