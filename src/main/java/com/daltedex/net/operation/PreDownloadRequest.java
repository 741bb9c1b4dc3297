/*
 * Request body for PersonalDataRestore: which backup to restore and the section size wanted, with
 * the password held by the base class.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordObjectBase;

class PreDownloadRequest extends PasswordObjectBase {
	public final String TypeId = "http://schemas.daltedex.com/online/pdm/PersonalDataRestoreRequest";
	
	PreDownloadRequest(int personalDataIndex, int expectedSectionSize, String password) {
		super(password);
		PersonalDataIndex = personalDataIndex;
		ExpectedSectionSize = expectedSectionSize;
	}
	
	public int PersonalDataIndex;
	public int ExpectedSectionSize;
}
