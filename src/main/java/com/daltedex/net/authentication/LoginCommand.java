/*
 * Runs the "Authenticate" service call and, when the result code is zero, rebuilds the returned
 * token. EncryptedToken arrives as an array of Integer objects, and each one is narrowed to a
 * byte. The bytes are DES-decrypted with the plain password kept in the LoginResponse, and the
 * resulting UTF-8 text is deserialized back into retval to fill its fields.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.CryptException;
import com.daltedex.net.Crypter;
import com.daltedex.net.ObjectBase;
import com.daltedex.net.SerializeException;
import com.daltedex.net.Serializer;
import com.daltedex.net.ServiceCommand;

import java.io.UnsupportedEncodingException;

/**
 * Defines the service call for login. On success, the encrypted token is decrypted with the
 * password and deserialized into the result.
 *
 */
public class LoginCommand extends ServiceCommand {
    public LoginCommand(Serializer serializer, ObjectBase input, ObjectBase output) {
        super(loginCommandName, serializer, input, output);
    }

    @Override
    protected ObjectBase processOutput(ObjectBase objectBase) throws CryptException, SerializeException {
        LoginResponse response = (LoginResponse) objectBase;
        // Nonzero codes are returned untouched, so decryption only happens on success.
        if (response.retval.ResultCode == 0) {
            try {
                Object[] temp = response.retval.EncryptedToken;
                byte[] code = new byte[temp.length];

                // Integer.byteValue keeps the low eight bits, so 200 becomes -56 and 255 becomes
                // -1; the direction of the loop does not matter.
                for (int i = code.length - 1; i >= 0; --i)
                    code[i] = ((Integer) temp[i]).byteValue();
                byte[] retByte = Crypter.decryptByDES(code, response.password);
                String s = new String(retByte, "utf-8");
                serializer.deSerialize(response.retval, s);
                return response;
            } catch (UnsupportedEncodingException e) {
                // Wraps the encoding failure so callers handle a single exception type for the
                // whole decode step.
                throw new CryptException(e);
            }
        } else {
            return response;
        }
    }

    private static final String loginCommandName = "Authenticate";
}
