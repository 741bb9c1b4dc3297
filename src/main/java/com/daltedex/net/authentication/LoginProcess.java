package com.daltedex.net.authentication;

import com.daltedex.net.CryptException;
import com.daltedex.net.Crypter;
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
 * The process defines the login process.
 * 
 * 
 */

public class LoginProcess extends NetProcess {
    /**
     * Constructs a process for login.
     * 
     * @param username The user name.
     * @param password The password, in plain text.
     */
    public LoginProcess(String username, String password, IChannel channel, InfoHandler infoHandler) {
        super(channel, infoHandler);
        this.username = username;
        this.password = password;
    }

    /**
     * Builds the service calls for login.
     */
    @Override
    public ServiceCommand buildCommand() {
        ServiceCommand command = null;
        try {
            LoginRequest request = new LoginRequest(username, Crypter.encodeByMd5(password));
            LoginResponse response = new LoginResponse(password);
            command = new LoginCommand(SerializerFactory.getInstance(
                    "json"), request, response);
        } catch (CryptException ce) {
            infoHandler.reportError(ce);
        } catch (NoSuchSerializerException nse) {
            infoHandler.reportError(nse);
        }
        return command;
    }

    /**
     * Executes the specified service calls. If any of the input--process--handler error occurs, the
     * error is reported, and no response is generated.
     */
    @Override
    public ObjectBase execute(ServiceCommand command) {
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

    /**
     * Reports the login result code and key directly to the info handler.
     */
    @Override
    public void process(ObjectBase output) {
        LoginResponse response = (LoginResponse) output;
        LoginResult result = response.retval;
        infoHandler.report(result.ResultCode, result.Key);
    }

    private String username;
    private String password;
}
