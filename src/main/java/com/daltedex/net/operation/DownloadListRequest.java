/*
 * Listing request for one data type, with the password held by the base class; TypeId is fixed.
 */
package com.daltedex.net.operation;

import com.daltedex.net.PasswordObjectBase;

public class DownloadListRequest  extends PasswordObjectBase {
	public DownloadListRequest(String dataType , String password) {
		super(password);
		this.DataType = dataType;
	}

	/** This field shall be set to the wildcard. */
	public String DataKey = "*";
	
	public String DataType;
	
    public final String TypeId = "http://schemas.daltedex.com/online/pdm/PersonalDataEnumRequest";
}
