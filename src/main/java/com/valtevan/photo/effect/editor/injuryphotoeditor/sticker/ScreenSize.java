/*
 * Reads the pixel size of the activity's default display through its window manager and returns it
 * as a width and height pair, also keeping both values in fields.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.sticker;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenSize {

    Activity activity;

    /**
     * The context must be an Activity; the cast fails otherwise.
     */
    public ScreenSize(Context activity) {
        this.activity = (Activity)activity;
    }

    int screenHeight, screenWidth;

    public int[] getScreenSize() {
        // size of the default display in pixels, as {width, height}
        DisplayMetrics outMetrics = new DisplayMetrics ();
        @SuppressWarnings("deprecation")
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        screenHeight   = outMetrics.heightPixels;
        screenWidth  = outMetrics.widthPixels;

        return new int[] {screenWidth, screenHeight};
    }

}
