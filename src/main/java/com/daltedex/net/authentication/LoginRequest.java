package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

/**
 * Carries the login information to the service proxy.
 * 
 * 
 */
public class LoginRequest extends ObjectBase {

    /**
     * Defines the request to login.
     * 
     * @param username username
     * @param passwordHash hash of password.
     */
    public LoginRequest(String username, String passwordHash) {
        Username = username;
        PasswordHash = passwordHash;
    }

    public LoginRequest() {}

    public String Username;

    public String PasswordHash;

    public final String TypeId = "http://schemas.daltedex.com/online/security/AuthenticationRequest";
}
