package com.google.firebase.database;

/**
 * Stand-in for a Firebase Realtime Database error: carries the cause of a failed read.
 */
public class DatabaseError {
    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public RuntimeException toException() {
        return new RuntimeException(cause.getMessage(), cause);
    }
}
