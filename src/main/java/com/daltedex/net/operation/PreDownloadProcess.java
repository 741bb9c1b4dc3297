/*
 * Supplies the network steps for the PersonalDataRestore command: buildCommand packs index,
 * section size and password into a request, paired with an empty response bound to the same
 * password, as a token-bearing JSON command; execute runs it over the channel; process reports the
 * response's ResultCode with the response itself as obj. Failures in building or sending are
 * reported as errors on the handler and give a null return instead of throwing.
 */
package com.daltedex.net.operation;

import com.daltedex.net.CryptException;
import com.daltedex.net.IChannel;
import com.daltedex.net.InfoHandler;
import com.daltedex.net.NetProcess;
import com.daltedex.net.NetworkException;
import com.daltedex.net.NoSuchSerializerException;
import com.daltedex.net.ObjectBase;
import com.daltedex.net.SerializeException;
import com.daltedex.net.SerializerFactory;
import com.daltedex.net.ServiceCommand;
import com.daltedex.net.TokenServiceCommand;

class PreDownloadProcess extends NetProcess {
	private static final String PreDownloadCommandName = "PersonalDataRestore";
	
	private int personalDataIndex;
	private int expectedSectionSize;
	private String password;
	private String token;
	
	PreDownloadProcess(int personalDataIndex, int expectedSectionSize, String password, String token,
			IChannel channel, InfoHandler infoHandler) {
		super(channel, infoHandler);
		this.personalDataIndex = personalDataIndex;
		this.expectedSectionSize = expectedSectionSize;
		this.password = password;
		this.token = token;
	}
	

	@Override
	public ServiceCommand buildCommand() {
		ServiceCommand command = null;
		try {
			PreDownloadRequest req = new PreDownloadRequest(personalDataIndex, expectedSectionSize, password);
			PreDownloadResponse res = new PreDownloadResponse(password);
			// The token travels with the command, and the password is given to both request and
			// response.
			command = new TokenServiceCommand(PreDownloadCommandName, SerializerFactory.getInstance("json"), token, req, res);
		} catch (NoSuchSerializerException e) {
			infoHandler.reportError(e);
		}
		return command;
	}

	@Override
	public ObjectBase execute(ServiceCommand command) {
		ObjectBase res = null;
		try {
			res = command.execute(channel);
		} catch (SerializeException e) {
			infoHandler.reportError(e);
		} catch (NetworkException e) {
			infoHandler.reportError(e);
		} catch (CryptException e) {
			infoHandler.reportError(e);
		}
		return res;
	}

	@Override
	public void process(ObjectBase result) {
		// The cast expects the PreDownloadResponse created in buildCommand.
		PreDownloadResponse res = (PreDownloadResponse)result;
		infoHandler.report(res.ResultCode, res);
	}

}
