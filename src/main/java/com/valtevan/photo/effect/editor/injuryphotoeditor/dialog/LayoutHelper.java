/*
 * Walks a view tree recursively. Each TextView, which Button extends, gets Typeface.SANS_SERIF;
 * each ViewGroup passes every child back through setupLayout; other views are left alone.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.dialog;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LayoutHelper {

    /**
     * Gives every text under the root, buttons included, the app's typeface.
     */
    public static void setupLayout(View root) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(Typeface.SANS_SERIF);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) setupLayout(group.getChildAt(i));
        }
    }
}
