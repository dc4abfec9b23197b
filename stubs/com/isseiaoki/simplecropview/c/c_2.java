package com.isseiaoki.simplecropview.c;

/**
 * Stand-in for SimpleCropView's load callback: {@code a()} on success, {@code b()} on error.
 */
public interface c_2 {
    void a();

    void b();
}
