/*
 * Wraps one parsed JSON value; getValue always builds a new instance, even for a null or
 * non-object value where Firebase returns null, and fills only public fields, never setters.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for a Firebase Realtime Database snapshot of a JSON value.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The children in document order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) children.add(new DataSnapshot(array.opt(i)));
        }
        return children;
    }

    /** A new instance of the class with its public fields filled from the same-named keys. */
    public <T> T getValue(Class<T> type) {
        try {
            T result = type.getDeclaredConstructor().newInstance();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) continue;
                    Object v = object.get(field.getName());
                    field.set(result, field.getType() == String.class ? String.valueOf(v) : v);
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("cannot convert to " + type.getName(), e);
        }
    }
}
