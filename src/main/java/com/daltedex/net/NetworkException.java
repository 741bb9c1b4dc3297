/*
 * Checked exception for transport failures; DaltedexHttpClient wraps I/O and protocol errors in
 * it, and ServiceCommand wraps server errors.
 */
package com.daltedex.net;

public class NetworkException extends Exception {

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
}
