// Realtime Database replacement: a query on the children of a path. Adding a listener reads the
// JSON tree, orders the children (by key, or by a child's value: missing, false, true, numbers,
// strings, objects; ties by key), keeps those equal to equalTo's value and posts onChildAdded for
// each, in order, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Query {
    final String path;
    private final String orderBy;
    private final String equal;
    private final List<ChildEventListener> listeners = new ArrayList<>();

    Query(String path, String orderBy, String equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, equal);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    /**
     * The tree is read once per listener, and only the initial additions are ever posted. Later
     * edits to the file reach no listener, whereas the live database also sends changes, moves and
     * removals.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        Handler main = new Handler(Looper.getMainLooper());
        List<DataSnapshot> children = new ArrayList<>();
        try {
            String file = System.getProperty("firebase.database.file", "stubs/data/database.json");
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            Object node = new DataSnapshot(null, new JSONObject(json)).child(path).value;
            if (node instanceof JSONObject) {
                for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                    String key = it.next();
                    DataSnapshot child = new DataSnapshot(key, ((JSONObject) node).opt(key));
                    if (equal == null || equal.equals(sortValue(child))) {
                        children.add(child);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            main.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onCancelled(new DatabaseError());
                }
            });
            return listener;
        }
        children.sort((a, b) -> {
            Object x = sortValue(a);
            Object y = sortValue(b);
            int c = Integer.compare(rank(x), rank(y));
            if (c == 0 && x instanceof Number) {
                c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            } else if (c == 0 && x instanceof String) {
                c = ((String) x).compareTo((String) y);
            }
            // Keys compare as plain strings here, so "10" comes before "9". The Realtime Database
            // puts keys that parse as 32-bit integers first, in numeric order.
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        String previous = null;
        for (DataSnapshot child : children) {
            String previousChildName = previous;
            main.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onChildAdded(child, previousChildName);
                }
            });
            previous = child.getKey();
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private Object sortValue(DataSnapshot child) {
        return orderBy == null ? child.getKey() : child.child(orderBy).getValue();
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value == null ? 0 : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
