/*
 * Describes one backup-listing request as a NetProcess. buildCommand pairs a DownloadListRequest,
 * which carries the data type and password, with a DownloadListResponse holding the same password.
 * It wraps both in a DownloadListCommand that also carries the credential and the JSON serializer.
 * execute sends the command through the channel, and process reports the result code with the raw
 * BackupInfos array. Failures in building or sending are reported to the InfoHandler and give
 * null.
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

public class DownloadListProcess extends NetProcess {
    public DownloadListProcess(String dataType, String password,
            String credential, IChannel channel, InfoHandler infoHandler) {
        super(channel, infoHandler);
        this.dataType = dataType;
        this.password = password;
        this.credential = credential;
    }

    @Override
    public ServiceCommand buildCommand() {
        // Null when no JSON serializer exists, after the error has been reported.
        ServiceCommand command = null;
        try {
            DownloadListRequest request = new DownloadListRequest(dataType,
            		password);
            DownloadListResponse response = new DownloadListResponse(password);
            command = new DownloadListCommand(SerializerFactory
            		.getInstance("json"), credential, request, response);
        } catch (NoSuchSerializerException se) {
            infoHandler.reportError(se);
        }
        return command;
    }

    @Override
    public ObjectBase execute(ServiceCommand command) {
        // Null after a caught serialization, network or crypt error, which has already been
        // reported.
        ObjectBase output = null;
        try {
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
        DownloadListResponse response = (DownloadListResponse) output;
        // The array is passed on unconverted; DownloadList casts its elements to BackupInfo.
        infoHandler.report(response.ResultCode, response.BackupInfos);
    }

    private String password;
    private String dataType;
    private String credential;
}
