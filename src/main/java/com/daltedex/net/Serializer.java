/*
 * Converts ObjectBase payloads to text and back; deSerialize fills and returns the given object,
 * and the name goes in the serializer header.
 */
package com.daltedex.net;

public abstract class Serializer {
    public abstract String serialize(ObjectBase objectBase) throws SerializeException;
    public abstract ObjectBase deSerialize(ObjectBase objectBase, String s) throws SerializeException;

    public abstract String getSerializerName();
    public abstract String getSerializerTag();
}
