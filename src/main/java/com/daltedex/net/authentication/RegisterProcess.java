/*
 * Describes one registration as a NetProcess. buildCommand makes the request, execute sends it
 * through the channel, and process reports the server's result code. The request carries the
 * username, password and email exactly as given, with no hashing. The command is a plain
 * ServiceCommand named "RegisterUser" that uses the JSON serializer. Failures are reported to the
 * InfoHandler instead of thrown, and in that case the method returns null.
 */
package com.daltedex.net.authentication;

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

/**
 * The process for registering an account to the remote server.
 * 
 * 
 */
public class RegisterProcess extends NetProcess {
    public RegisterProcess(String username, String password, String email, IChannel channel,
            InfoHandler infoHandler) {
        super(channel, infoHandler);
        this.username = username;
        this.password = password;
        this.email = email;
    }

    @Override
    public ServiceCommand buildCommand() {
        // Stays null if no JSON serializer exists; by then the error has already been reported.
        ServiceCommand command = null;
        try {
            RegisterRequest request = new RegisterRequest(username, password, email);
            RegisterResponse response = new RegisterResponse();
            command = new ServiceCommand(REGISTER_CMD, SerializerFactory.getInstance(
                    "json"), request, response);
        } catch (NoSuchSerializerException se) {
            infoHandler.reportError(se);
        }
        return command;
    }

    @Override
    public ObjectBase execute(ServiceCommand command) {
        // Stays null when any of the three caught exceptions occurs, after it has been reported.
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
        RegisterResponse response = (RegisterResponse) output;
        RegisterResult result = response.retval;
        // Only the result code is passed on, because the response holds nothing else.
        infoHandler.report(result.ResultCode);
    }

    private String username;
    private String password;
    private String email;

    private static final String REGISTER_CMD = "RegisterUser";
}
