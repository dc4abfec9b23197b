/*
 * Reads the JSON at root/path.json on a new thread, then posts onDataChange or onCancelled to the
 * main looper, skipping listeners removed by then.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a Firebase Realtime Database reference: the document is read once, off the main
 * thread, and the listener is called on the main thread unless it was removed first.
 */
public class DatabaseReference {
    private final String root;
    private final String path;
    /** Listeners removed on the main thread, where they would be called. */
    private final Set<ValueEventListener> removed = new HashSet<>();

    DatabaseReference(String root, String path) {
        this.root = root;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (root == null) throw new IllegalStateException("firebase.database.url is not set");
                    final Object value = new JSONTokener(read(root.replaceAll("/+$", "") + "/" + path + ".json")).nextValue();
                    // A JSON null or primitive goes to onCancelled here, while Firebase delivers
                    // any value, including an empty snapshot, to onDataChange. Any read failure is
                    // also reported through onCancelled.
                    if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                        throw new IllegalStateException("not a JSON document: " + path);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!removed.contains(listener)) listener.onDataChange(new DataSnapshot(value));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!removed.contains(listener)) listener.onCancelled(new DatabaseError(e));
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        removed.add(listener);
    }

    private static String read(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
