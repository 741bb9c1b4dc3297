/*
 * Server-reported failure; the three-argument form joins its parts, so ("timeout", "Try again", 5)
 * gives the message timeout/Try again/5.
 */
package com.daltedex.net;

public class ServerException extends NetworkException {

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    ServerException(String innerErrorMessage, String LocalizedDisplayMessage, int reason) {
        this(String.format("%s/%s/%d", innerErrorMessage, LocalizedDisplayMessage, reason));
    }
}
