/*
 * Describes one server call and runs it. execute serializes the input and keeps the request bytes
 * for the channel to read through getData. It then sends the request and deserializes the reply
 * into the output object, which it returns. An error object in the reply becomes a
 * NetworkException wrapping a ServerException. processRequestString, processResponse and
 * processOutput are the steps subclasses override, as TokenServiceCommand does to encrypt and
 * decrypt.
 */
package com.daltedex.net;

import java.io.UnsupportedEncodingException;

public class ServiceCommand {

    public static final String CMD_PRE = "/DalteDexOnline2/command.aspx?cmd=";

    protected String commandName;
    protected Serializer serializer;
    protected String token;
    protected ObjectBase input;
    protected ObjectBase output;

    private byte[] data;

    public ServiceCommand(String commandName, Serializer serializer, String token, ObjectBase input, ObjectBase output) {
        this.commandName = commandName;
        this.serializer = serializer;
        this.token = token;
        this.input = input;
        this.output = output;
    }

    /**
     * Leaves the token null.
     */
    public ServiceCommand(String commandName, Serializer serializer, ObjectBase input, ObjectBase output) {
        this(commandName, serializer, null, input, output);
    }

    public ObjectBase execute(IChannel channel) throws SerializeException, NetworkException, CryptException {
        ObjectBase in = processInput(input);
        String serialized = serializer.serialize(in);
        data = processRequestString(serialized);

        // data must already be set here, because the channel builds the request body from getData.
        String responseString = (String)channel.send(this);
        String processedResponsString = processResponse(responseString);
        // The reply is read into the output object given to the constructor, and that same object
        // stays in output.
        output = serializer.deSerialize(output, processedResponsString);
        ObjectBase out = processOutput(output);

        // Checked after processOutput, so an error carried inside an encrypted reply is also
        // caught.
        if (out.error != null) {
            throw new NetworkException(new ServerException(out.error.InnerErrorMessage,
                    out.error.LocalizedDisplayMessage, out.error.Reason));
        }
        return out;
    }

    private ObjectBase processInput(ObjectBase input) {
        // do something to input
        return input;
    }

    protected byte[] processRequestString(String serial) throws SerializeException {
        try {
            // do something to request string, maybe encrypted
            return serial.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new SerializeException(e);
        }
    }

    protected ObjectBase processOutput(ObjectBase objectBase) throws SerializeException, CryptException {
        // do something to response output
        return objectBase;
    }

    protected String processResponse(String responseString){
        return responseString;
    }


    public String getCommandName(){return commandName;}
    public Serializer getSerializer(){return serializer;}
    public String getToken(){return token;}
    public byte[] getData(){return data;}

}
