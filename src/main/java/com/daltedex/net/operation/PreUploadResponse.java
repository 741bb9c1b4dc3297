/*
 * Pre-upload reply carrying the result code and the upload session id.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordResponse;

class PreUploadResponse extends PasswordResponse {

	public PreUploadResponse() { }
	
	PreUploadResponse(String password) {
		super(password);

	}
	
	public int ResultCode;
	public String SessionId;
}
