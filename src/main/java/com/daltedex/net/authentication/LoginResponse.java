/*
 * Holds the login result together with the plain password that LoginCommand needs to decrypt the
 * token.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

public class LoginResponse extends ObjectBase {
    public LoginResponse() {}

    public LoginResponse(String s)
    {
        password = s;
    }

    public LoginResult retval;

    String password;
}
