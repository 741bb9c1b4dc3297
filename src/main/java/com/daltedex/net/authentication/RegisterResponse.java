/*
 * Wraps the RegisterResult that is filled from the service reply.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

public class RegisterResponse extends ObjectBase {
    public RegisterResult retval;
}
