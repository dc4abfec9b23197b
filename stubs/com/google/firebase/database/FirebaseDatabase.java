package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database, which is not served: a reference reads the JSON
 * document {@code <root>/<path>.json}, with the root taken from the system property
 * {@code firebase.database.url} (a file: or http: address).
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database.url"), path);
    }
}
