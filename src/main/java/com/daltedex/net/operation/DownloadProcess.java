/*
 * Describes the fetch of one download section as a NetProcess. buildCommand pairs a
 * DownloadRequest, which carries the section index, session id and password, with a
 * DownloadResponse holding the same password. Both go inside a TokenServiceCommand named
 * "PersonalDataDownload" that also carries the token. execute sends it through the channel, and
 * process reports the result code with the whole response, which Download uses for the section's
 * data and index. Failures in building or sending are reported to the InfoHandler and give null.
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

public class DownloadProcess extends NetProcess {
    /**
     * The sectionCount parameter is stored as the index of the section to fetch, not as a count.
     */
    public DownloadProcess(String sessionId, int sectionCount,
            String password, String token, IChannel channel, InfoHandler infoHandler) {
        super(channel, infoHandler);
        this.sessionId = sessionId;
        this.sectionIndex = sectionCount;
        this.password = password;
        this.token = token;
    }

    @Override
    public ServiceCommand buildCommand() {
        ServiceCommand command = null;
        // The command stays null if no JSON serializer exists, after the error has been reported.
        try {
            DownloadRequest request = new DownloadRequest(sectionIndex, sessionId, password);
            DownloadResponse response = new DownloadResponse(password);
            command = new TokenServiceCommand(DownloadCommandName, SerializerFactory
                    		.getInstance("json"), token, request, response);
        } catch (NoSuchSerializerException se) {
            infoHandler.reportError(se);
        }
        return command;
    }

    @Override
    public ObjectBase execute(ServiceCommand command) {
        ObjectBase output = null;
        try {
            // The output stays null after a caught error, which has already been reported.
            output = command.execute(channel);
        } catch (SerializeException e) {
            infoHandler.reportError(e);
        } catch (NetworkException e) {
            infoHandler.reportError(e);
        } catch (CryptException e) {
            infoHandler.reportError(e);
        }
        return output;
    }

    @Override
    public void process(ObjectBase output) {
        DownloadResponse response = (DownloadResponse) output;
        infoHandler.report(response.ResultCode, response);
    }

    private String sessionId;
    private int sectionIndex;
    private String password;
    private String token;

    private static final String DownloadCommandName = "PersonalDataDownload";
}
