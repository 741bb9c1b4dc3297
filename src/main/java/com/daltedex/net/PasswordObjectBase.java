/*
 * Payload carrying a password in a protected field, which reflection-based serialization never
 * sends; TokenServiceCommand uses it as key.
 */
package com.daltedex.net;

public class PasswordObjectBase extends ObjectBase {
    protected String password;

    public PasswordObjectBase(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public PasswordObjectBase() {
        super();
    }
}
