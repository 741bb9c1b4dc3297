/*
 * One section's reply: Data holds the section's bytes as Integer objects, and SectionIndex tells
 * Download whether more sections follow.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordResponse;

public class DownloadResponse extends PasswordResponse {
	public DownloadResponse() {
		super();
	}

	public DownloadResponse(String password) {
		super(password);
	}

	public int ResultCode;

	public int SectionIndex;

	public Object[] Data;
}
