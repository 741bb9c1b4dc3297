/*
 * Pre-upload request body: data type, expected section count and description, with the password
 * held by the base class.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordObjectBase;

class PreUploadRequest extends PasswordObjectBase {
	public final String TypeId = "http://schemas.daltedex.com/online/pdm/PersonDataBackupRequest";

	PreUploadRequest(String dataType, int dataSectionCount, String password, String description) {
		super(password);
		DataType = dataType;
		DataSectionCount = dataSectionCount;
		Description = description;
	}

	public String DataType;
	public int DataSectionCount;
	public String Description;
}
