/*
 * Body of one section upload: session id from the pre-upload, zero-based section index and the raw
 * bytes, password held by the base class.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordObjectBase;

public class UploadRequest extends PasswordObjectBase {
	public final String TypeId = "http://schemas.daltedex.com/online/pdm/PersonalDataTransferSection";
	
	public UploadRequest(String sessionId, int sectionIndex, String password, byte[] data) {
		super(password);
		SessionId = sessionId;
		SectionIndex = sectionIndex;
		Data = data;
	}
	
	public String SessionId;
	public int SectionIndex;
	public byte[] Data;
}
