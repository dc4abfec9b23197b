/*
 * Wraps one Bitmap for a sticker; the field starts as null until setBitmap is called.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

import android.graphics.Bitmap;

public class Sticker {
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
