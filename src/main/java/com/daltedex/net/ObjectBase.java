/*
 * Copies an object's public fields to and from a string-keyed Dictionary by reflection, the form
 * serializers use. write turns nested ObjectBase values into Dictionaries and ObjectBase arrays
 * into Lists of them. read does the reverse, creating nested objects from the declared field
 * types. Keys are exact public field names, so reply names must match them, and non-public fields
 * such as a password are never written or read. Every subclass inherits TypeId and error.
 */
package com.daltedex.net;

import com.daltedex.utilities.TLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class ObjectBase{

    private static final String TAG="ObjectBase";

    public String TypeId;

    /**
     * Each key must name a public field, inherited ones included; an unknown key raises
     * NoSuchFieldException, reported as ObjectReadWriteException, and stops the read with earlier
     * fields already set.
     */
    public ObjectBase read(Dictionary<String, Object> dictionary) throws ObjectReadWriteException {
        try {
            Enumeration<String> keys = dictionary.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                Field f = this.getClass().getField(key);
                Object value = dictionary.get(key);

                TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("%s = %s", f.getName(), value));

                if (value != null) {
                    f.setAccessible(true);
                    if (value instanceof Dictionary) {
                        // The field's declared type must be an ObjectBase with a public
                        // no-argument constructor; it is created empty and filled from the nested
                        // Dictionary.
                        ObjectBase child = ((ObjectBase) f.getType().newInstance()).read((Dictionary<String, Object>) value);

                        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, child.toString());

                        f.set(this, child);
                    } else if (value instanceof Object[]) {
                        Object[] array = (Object[]) value;
                        // A non-array field gets an Object[]; PasswordResponse.retval, for
                        // example, receives [72, -16] as an Object[] holding those two numbers.
                        Class<?> componentType = f.getType().isArray() ? f.getType().getComponentType() : Object.class;
                        Object out = Array.newInstance(componentType, array.length);
                        // element type is taken from the first element already held by the field, else from the field's component type
                        Object held = f.get(this);
                        Class<?> childType = (held instanceof Object[] && ((Object[]) held).length > 0 && ((Object[]) held)[0] != null)
                                ? ((Object[]) held)[0].getClass() : componentType;
                        for (int i = 0; i < array.length; i++) {
                            if (array[i] instanceof Dictionary) {
                                // Each Dictionary element becomes a fresh childType instance
                                // filled by read; other elements are stored unchanged and must fit
                                // the array's element type.
                                ObjectBase child = ((ObjectBase) childType.newInstance());
                                Array.set(out, i, child.read((Dictionary<String, Object>) array[i]));
                            } else {
                                Array.set(out, i, array[i]);
                            }
                        }

                        f.set(this, out);
                    } else {
                        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, value.toString());
                        // A value that doesn't fit the field's type makes Field.set throw
                        // IllegalArgumentException, reported as ObjectReadWriteException; boxed
                        // numbers can go into matching or wider primitive fields.
                        f.set(this, value);
                    }
                    f.setAccessible(false);
                }
            }
            return this;
        } catch (IllegalArgumentException e) {
            throw new ObjectReadWriteException(e);
        } catch (IllegalAccessException e) {
            throw new ObjectReadWriteException(e);
        } catch (InstantiationException e) {
            throw new ObjectReadWriteException(e);
        } catch (ClassCastException e) {
            throw new ObjectReadWriteException(e);
        } catch (SecurityException e) {
            throw new ObjectReadWriteException(e);
        } catch (NoSuchFieldException e) {
            throw new ObjectReadWriteException(e);
        }
    }

    /**
     * getFields returns public fields only, inherited TypeId and error included; null fields are
     * left out, while primitive fields are always written, so an unset int goes out as 0.
     */
    public Dictionary<String, Object> write() throws ObjectReadWriteException {
        Dictionary<String, Object> dictionary = new Hashtable<String, Object>();
        Field[] field = null;
        try {
            field = this.getClass().getFields();
            for (int i = 0; field != null && i < field.length; i++) {
                Field f = field[i];
                f.setAccessible(true);
                Object value = f.get(this);
                if (value != null) {
                    if (value instanceof ObjectBase) {
                        ObjectBase objectBase = (ObjectBase) value;

                        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, objectBase.toString());

                        dictionary.put(f.getName(), objectBase.write());
                    } else if (value instanceof ObjectBase[]) {
                        ObjectBase[] array = (ObjectBase[]) value;
                        ArrayList<Dictionary<String, Object>> list = new ArrayList<Dictionary<String, Object>>();
                        for (int j = 0; j < array.length; j++) {
                            list.add(array[j].write());
                        }
                        dictionary.put(f.getName(), list);
                    } else {
                        TLog.v(TLog.TYPE_ONLINEEVENT, TAG, value.toString());
                        // Other values, plain Object arrays included, are stored as they are for
                        // the serializer to handle.
                        dictionary.put(f.getName(), value);
                    }
                    f.setAccessible(false);
                }
            }
            return dictionary;
        } catch (IllegalArgumentException e) {
            throw new ObjectReadWriteException(e);
        } catch (IllegalAccessException e) {
            throw new ObjectReadWriteException(e);
        }
    }
    /**
     * Filled from the reply's error object; ServiceCommand.execute throws when it is set once the
     * output is processed.
     */
    public ErrorInfo error;
}
