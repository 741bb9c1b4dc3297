/*
 * Fields filled from the login reply; EncryptedToken holds the token bytes as Integer objects.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

/**
 * Defines the result of login.
 * 
 * 
 */
public class LoginResult extends ObjectBase {
    public int ResultCode;

    public String Username;

    public String Key;

    public Object[] EncryptedToken;
}
