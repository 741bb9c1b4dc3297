/*
 * Runs the "PersonalDataEnum" call as a TokenServiceCommand. After the base class handles the
 * output, each entry's T timestamp is converted into a Date so that getTime works for callers. An
 * empty BackupInfos array passes through unchanged.
 */
package com.daltedex.net.operation;

import com.daltedex.net.CryptException;
import com.daltedex.net.ObjectBase;
import com.daltedex.net.PasswordObjectBase;
import com.daltedex.net.PasswordResponse;
import com.daltedex.net.SerializeException;
import com.daltedex.net.Serializer;
import com.daltedex.net.TokenServiceCommand;

public class DownloadListCommand extends TokenServiceCommand {

	public DownloadListCommand(Serializer serializer, String credential,
			PasswordObjectBase input, PasswordResponse output) {
		super(DownloadListCommandName, serializer, credential, input, output);
	}

	@Override
	protected ObjectBase processOutput(ObjectBase objectBase)
			throws SerializeException, CryptException {
		DownloadListResponse dlr = (DownloadListResponse) super.processOutput(objectBase);
		for(int i=0; i<dlr.BackupInfos.length; i++) {
		    BackupInfo bi = (BackupInfo)dlr.BackupInfos[i];
		    bi.generateTime();
		}
		return dlr;
	}

	private static final String DownloadListCommandName = "PersonalDataEnum";

}
