package com.isseiaoki.simplecropview.c;

import android.graphics.Bitmap;

/**
 * Stand-in for SimpleCropView's crop callback: {@code a(bitmap)} on success, {@code a()} on error.
 */
public interface b_2 {
    void a();

    void a(Bitmap bitmap);
}
