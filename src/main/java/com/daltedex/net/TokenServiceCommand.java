/*
 * Service call whose request and reply payloads are encrypted with the input's and output's
 * passwords. The JSON request is encrypted before sending. The reply's retval numbers are turned
 * back into bytes, decrypted, and deserialized again into the same response.
 */
package com.daltedex.net;

import java.io.UnsupportedEncodingException;

public class TokenServiceCommand extends ServiceCommand {

    public TokenServiceCommand(String commandName, Serializer serializer, String token, PasswordObjectBase input,
                               PasswordResponse output) {
        super(commandName, serializer, token, input, output);
    }

    @Override
    protected byte[] processRequestString(String serial) throws SerializeException {
        try {
            byte[] code = serial.getBytes("utf-8");
            // The password sits in a protected field, so it is never part of the serialized JSON
            // itself.
            byte[] ret = Crypter.encryptByDES(code, ((PasswordObjectBase) input).getPassword());
            return ret;
        } catch (UnsupportedEncodingException e) {
            throw new SerializeException(e);
        } catch (CryptException e) {
            throw new SerializeException(e);
        }
    }

    @Override
    protected ObjectBase processOutput(ObjectBase objectBase) throws SerializeException, CryptException {
        PasswordResponse response = (PasswordResponse)objectBase;
        if (response.retval == null) {
            return response;
        }

        try {
            Object[] temp = response.retval;
            byte[] code = new byte[temp.length];
            for (int i = code.length - 1; i >= 0; i--) {
                // retval holds parsed JSON numbers, each cast to Integer; byteValue keeps the low
                // eight bits, so -16 becomes byte 0xF0.
                code[i] = ((Integer)temp[i]).byteValue();
            }
            // The output's password comes from its constructor, since read cannot set a non-public
            // field.
            byte retByte[] = Crypter.decryptByDES(code, response.getPassword());
            String s = new String(retByte, "utf-8");
            // This second pass fills the response's other fields, error included, from the
            // decrypted JSON.
            serializer.deSerialize(response, s);
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
        return response;
    }
}
