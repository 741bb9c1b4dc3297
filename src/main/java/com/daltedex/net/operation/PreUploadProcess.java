/*
 * Supplies the network steps for the backup pre-upload: buildCommand wraps data type, section
 * count, password and description in a token-bearing JSON PersonalDataBackup command with a
 * password-bound response; execute sends it over the channel; process reports the result code with
 * only the session id as obj. Serializer, serialization, network and crypt failures go to the
 * handler as errors and leave a null return.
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

class PreUploadProcess extends NetProcess {

	/**
	 * UploadProcess sends its sections under this same command name, with a different request
	 * type.
	 */
	private static final String preUploadCommandName = "PersonalDataBackup";

	private String dataType;
	private int sectionCount;
	private String password;
	private String description;
	private String token;
	
	PreUploadProcess(String dataType, int sectionCount, String password, String description, String token, IChannel channel, InfoHandler infoHandler) {
		super(channel, infoHandler);
		this.dataType = dataType;
		this.sectionCount = sectionCount;
		this.password = password;
		this.description = description;
		this.token = token;
	}

	@Override
	public ServiceCommand buildCommand() {
		ServiceCommand command = null;
		try {
			PreUploadRequest req = new PreUploadRequest(dataType, sectionCount, password, description);
			PreUploadResponse res = new PreUploadResponse(password);
			command = new TokenServiceCommand(preUploadCommandName, SerializerFactory.getInstance("json"), token, req, res);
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
		PreUploadResponse res = (PreUploadResponse)result;
		// Only the session id is passed on, which Upload reuses for every section.
		infoHandler.report(res.ResultCode, res.SessionId);
	}

}
