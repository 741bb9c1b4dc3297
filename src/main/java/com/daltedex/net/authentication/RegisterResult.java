/*
 * Holds only the registration result code, where 0 means success.
 */
package com.daltedex.net.authentication;

import com.daltedex.net.ObjectBase;

public class RegisterResult extends ObjectBase {
    public int ResultCode;
}
