/*
 * Reads display facts from the system Resources, which describe the device screen as a whole
 * rather than one app's configuration.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.share;

import android.content.res.Resources;

public class DeviceUtils {


    /**
     * Maps the density scale to a bucket name by exact equality; widening from float is exact and
     * these scales are exactly representable, so 2.0 gives XHDPI while an in-between scale such as
     * 2.625 gives Unknown.
     */
    public static String getDensityName() {
        double density = Resources.getSystem().getDisplayMetrics().density;
        if (density == 0.75) {
            return "LDPI";
        }
        if (density == 1.0) {
            return "MDPI";
        }
        if (density == 1.5) {
            return "HDPI";
        }
        if (density == 2.0) {
            return "XHDPI";
        }
        if (density == 3.0) {
            return "XXHDPI";
        }
        if (density == 4.0) {
            return "XXXHDPI";
        }
        return "Unknown";
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

}
