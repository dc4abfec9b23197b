package com.valtevan.photo.effect.editor.injuryphotoeditor.g;

import android.graphics.Bitmap;

/**
 * Wraps a single bitmap reference without copying it.
 */
public class Sticker {
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
