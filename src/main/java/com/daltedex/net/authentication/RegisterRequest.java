/*
 * Registration payload of username, password and email, stored as given. Unlike LoginRequest, the
 * password is not hashed here. TypeId is final and tags the request type.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

/**
 * Carries the registration information to the service proxy.
 * 
 * 
 */
public class RegisterRequest extends ObjectBase {
    public RegisterRequest(String un, String pw, String e) {
        Username = un;
        Password = pw;
        Email = e;
    }

    public String Username;

    public String Password;

    public String Email;

    public final String TypeId = "http://schemas.daltedex.com/online/security/RegisterUserRequest";
}
