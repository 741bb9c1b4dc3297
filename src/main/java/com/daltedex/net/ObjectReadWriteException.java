/*
 * Wraps reflection failures raised while ObjectBase copies fields to or from a Dictionary.
 */
package com.daltedex.net;

public class ObjectReadWriteException extends Exception{

    public ObjectReadWriteException(Throwable throwable) {
        super(throwable);
    }

    public ObjectReadWriteException(String detailMessage) {
        super(detailMessage);
    }
}
