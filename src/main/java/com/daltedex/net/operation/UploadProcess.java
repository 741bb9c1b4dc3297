/*
 * Supplies the network steps for sending one section: buildCommand wraps session id, section
 * index, password and bytes in a token-bearing JSON PersonalDataBackup command with a
 * password-bound UploadResponse; execute sends it over the channel; process reports the result
 * code and the returned session id. Serializer, serialization, network and crypt failures are
 * reported on the handler as errors and give a null return.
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

public class UploadProcess extends NetProcess {
	/**
	 * Same command name as the pre-upload; the request type carried differs.
	 */
	private static final String UploadCommandName = "PersonalDataBackup";
	
	private String sessionId;
	private int sectionIndex;
	private String password;
	private byte[] data;
	private String token;
	
	public UploadProcess(String sessionId, int sectionIndex, String password, byte[] data,
			String token, IChannel channel, InfoHandler infoHandler) {
		super(channel, infoHandler);
		this.sessionId = sessionId;
		this.sectionIndex = sectionIndex;
		this.password = password;
		this.data = data;
		this.token = token;
	}

	@Override
	public ServiceCommand buildCommand() {
		ServiceCommand command = null;
		try {
			UploadRequest req = new UploadRequest(sessionId, sectionIndex, password, data);
			UploadResponse res = new UploadResponse(password);
			command = new TokenServiceCommand(UploadCommandName, SerializerFactory.getInstance("json"), token, req, res);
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
		UploadResponse res = (UploadResponse)result;
		// Upload counts a what of SUCCESS here as one finished section.
		infoHandler.report(res.ResultCode, res.SessionId);
	}
}
