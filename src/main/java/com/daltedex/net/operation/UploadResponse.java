/*
 * Section reply carrying a result code and a session id.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordResponse;

public class UploadResponse extends PasswordResponse {

	public UploadResponse() {}

	public UploadResponse(String password) {
		super(password);
	}
	public int ResultCode;
	public String SessionId;
}
