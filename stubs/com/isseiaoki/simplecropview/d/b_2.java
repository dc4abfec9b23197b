package com.isseiaoki.simplecropview.d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for SimpleCropView's util: {@code a(context, result)} is the Uri of a pick result.
 */
public class b_2 {
    public static Uri a(Context context, Intent result) {
        return result.getData();
    }
}
