package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for SimpleCropView's utils: the Uri of a pick result.
 */
public class Utils {
    public static Uri ensureUriPermission(Context context, Intent result) {
        // Unlike SimpleCropView, this takes no persistable permission and only returns the data
        // Uri.
        return result.getData();
    }
}
