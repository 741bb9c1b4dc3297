/*
 * Converts ObjectBase payloads to JSON text and back. Going out, serialize(ObjectBase) takes the
 * Dictionary built by ObjectBase.write and turns it recursively into a JSONObject. Coming in,
 * deSerialize parses the text into nested Hashtables and Object arrays, which ObjectBase.read
 * copies into the target's public fields. SerializerFactory creates the shared instance, and its
 * name json travels to the server in the serializer header.
 */
package com.daltedex.net;

import com.daltedex.utilities.TLog;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializer extends Serializer{

    private static final String TAG="JSONSerializer";

    /**
     * Sent as the serializer header value by DaltedexHttpClient.
     */
    private static final String serializerName = "json";
    private static final String serializerTAG = "jsonString";

    protected JSONSerializer() {
        super();
    }

    /**
     * Maps each entry by value type. Nested Dictionaries recurse, and byte arrays become arrays of
     * signed numbers, so byte 0xF0 is written as -16. Lists recurse into their Dictionary
     * elements, which is the shape ObjectBase.write gives ObjectBase arrays.
     */
    private JSONObject serialize(Dictionary<String, Object> dictionary) throws JSONException {
        JSONObject json = new JSONObject();
        Enumeration<String> keys = dictionary.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Object value = dictionary.get(key);
            if (value instanceof Dictionary<?,?>) {
                json.put(key, serialize((Dictionary<String, Object>) value));
            } else if (value instanceof byte[]) {
                byte[] array = (byte[]) value;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < array.length; i++) {
                    jsonArray.put(array[i]);
                }
                json.put(key, jsonArray);
            } else if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < array.length; i++) {
                    jsonArray.put(array[i]);
                }
                json.put(key, jsonArray);
            } else if (value instanceof List<?>) {
                List<?> list = (List<?>) value;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    Object ob = list.get(i);
                    if (ob instanceof Dictionary<?,?>) {
                        jsonArray.put(serialize((Dictionary<String, Object>) list.get(i)));
                    }
                    else {
                        jsonArray.put(list.get(i));
                    }
                }
                json.put(key, jsonArray);
            } else {
                // Strings, numbers, booleans and other values go to JSONObject.put unchanged.
                json.put(key, value);
            }
        }

        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, json.toString());
        return json;
    }

    @Override
    public String serialize(ObjectBase objectBase) throws SerializeException{
        try {
            Dictionary<String, Object> dictionary = objectBase.write();
            return serialize(dictionary).toString();
        } catch (JSONException e) {
            throw new SerializeException(e);
        } catch (ObjectReadWriteException e) {
            throw new SerializeException(e);
        }
    }

    /**
     * Parses one JSON object into a Hashtable; nested objects become Dictionaries by re-parsing
     * their text, and arrays become Object[].
     */
    private Dictionary<String, Object> deSerialize(String serial) throws JSONException {
        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, serial);
        JSONObject json = new JSONObject(serial);
        Dictionary<String, Object> dictionary = new Hashtable<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Hashtable refuses null values, and skipping JSON null also leaves the matching field
            // untouched when ObjectBase.read runs.
            if (value == null || value.equals(JSONObject.NULL)) {
                continue;
            }

            TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("%s %s %s", key, value.toString(), value.getClass()));
            if (value instanceof JSONObject) {
                Dictionary<String, Object> d = deSerialize(value.toString());
                dictionary.put(key, d);
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                Object[] array = new Object[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object ob = jsonArray.opt(i);
                    // Object elements become Dictionaries, while numbers, strings and booleans
                    // stay as parsed values, so a byte array sent as [72,-16] arrives as two
                    // numbers, not bytes.
                    if (ob instanceof JSONObject || ob instanceof JSONArray) {
                        array[i] = deSerialize(ob.toString());
                    } else {
                        array[i] = ob;
                    }
                }
                dictionary.put(key, array);
            } else {
                dictionary.put(key, value);
            }
        }
        return dictionary;
    }

    @Override
    public ObjectBase deSerialize(ObjectBase objectBase, String serial) throws SerializeException {
        try{
            Dictionary<String, Object> dictionary = deSerialize(serial);
            objectBase.read(dictionary);
            return objectBase;
        } catch (JSONException e) {
            throw new SerializeException(e);
        } catch (ObjectReadWriteException e) {
            throw new SerializeException(e);
        }
    }

    @Override
    public String getSerializerName() {
        return serializerName;
    }

    @Override
    public String getSerializerTag() {
        return serializerTAG;
    }
}
