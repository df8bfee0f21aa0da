// Realtime Database replacement: the value of a node of the JSON tree, with its key.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        DataSnapshot node = this;
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                Object v = node.value instanceof JSONObject ? ((JSONObject) node.value).opt(name) : null;
                node = new DataSnapshot(name, v);
            }
        }
        return node;
    }

    // String, Long, Double, Boolean, a Map for an object, or null when there is nothing here.
    public Object getValue() {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, child(name).getValue());
            }
            return map;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    // An object node becomes a new instance whose public fields are set from the same-named children.
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return type.cast(getValue());
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (((JSONObject) value).has(field.getName())) {
                    field.set(object, child(field.getName()).getValue());
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
