/*
 * Wraps JSON, field-mapping, encoding and encryption errors met while converting payloads.
 */
package com.daltedex.net;

public class SerializeException extends Exception{

    public SerializeException(Throwable throwable) {
        super(throwable);
    }

}
