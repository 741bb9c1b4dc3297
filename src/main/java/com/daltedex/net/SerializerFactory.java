/*
 * Returns the shared JSONSerializer, created on first use, for json in any letter case. Any other
 * name throws NoSuchSerializerException, and a null name throws NullPointerException.
 */
package com.daltedex.net;

public class SerializerFactory {
    private static Serializer jsonSerializer = null;
    public static Serializer getInstance(String serializerName) throws NoSuchSerializerException{
        if (serializerName.equalsIgnoreCase("json")) {
            if (jsonSerializer == null) {
                jsonSerializer = new JSONSerializer();
            }
            return jsonSerializer;
        } else {
            throw new NoSuchSerializerException(String.format("no such serializer: %s", serializerName));
        }
    }
}
