package com.isseiaoki.simplecropview.c;

import android.net.Uri;

/**
 * Stand-in for SimpleCropView's save callback: {@code a(uri)} on success, {@code a()} on error.
 */
public interface d_2 {
    void a(Uri uri);

    void a();
}
