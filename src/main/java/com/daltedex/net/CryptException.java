/*
 * Checked exception wrapping a cause or message; TokenServiceCommand raises it when decrypted
 * reply bytes can't be decoded.
 */
package com.daltedex.net;

public class CryptException extends Exception{
    public CryptException(Throwable throwable) {
        super(throwable);
    }

    public CryptException(String detailMessage) {
        super(detailMessage);
    }
}
