/*
 * Thrown by SerializerFactory when asked for any name other than json.
 */
package com.daltedex.net;

public class NoSuchSerializerException extends Exception {

    public NoSuchSerializerException(String detailMessage) {
        super(detailMessage);
    }

}
