/*
 * Reply whose retval holds, as JSON numbers, the bytes TokenServiceCommand decrypts.
 */
package com.daltedex.net;

public class PasswordResponse extends PasswordObjectBase {
    public Object[] retval;

    public PasswordResponse() {
        super();
    }

    public PasswordResponse(String password) {
        super(password);
    }

}
