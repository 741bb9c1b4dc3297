/*
 * Restore reply holding the result code, a session id and a section count.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordResponse;

class PreDownloadResponse extends PasswordResponse {

	public PreDownloadResponse() { }

	PreDownloadResponse(String password) {
		super(password);
	}
	
	public int ResultCode;
	public String SessionId;
	public int SectionCount;
}
