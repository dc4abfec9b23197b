/*
 * Wraps one private SharedPreferences file: every method opens it by the same name and reads or
 * writes a single key. Writes use commit, which writes synchronously on the calling thread before
 * it returns.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.share;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static String prefsName = "name_on_cake_shared_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    public static String getString(Context context, String key) {
        // A missing key reads as the empty string.
        return getPrefs(context).getString(key, "");
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    public static void putString(Context context, String key, String val) {
        getPrefs(context).edit().putString(key, val).commit();
    }

    public static void putInt(Context context, String key, int val) {
        getPrefs(context).edit().putInt(key, val).commit();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same.
        return getPrefs(context).getInt(key, 0);
    }

    //list of preference keys
    public static String instructionScreenKey = "instruction_screen";

}
