/*
 * Reuses PhotoFragment's grid and its hand-off to the viewer, replacing only where the files come
 * from and the tag the viewer reads.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.fragment;

import android.database.Cursor;

import com.valtevan.photo.effect.editor.injuryphotoeditor.database.FavouriteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * Tab Favourites of my photos: the favourite photos, newest first, as the viewer lists them.
 */
public class FavFragment extends PhotoFragment {

    public static FavFragment newInstance() {
        return new FavFragment();
    }

    @Override
    ArrayList<File> files() {
        ArrayList<File> files = new ArrayList<>();
        try (Cursor cursor = new FavouriteDatabase(getContext()).getAllImages()) {
            while (cursor.moveToNext()) {
                // Inserting at the front reverses the cursor order, so rows A, B, C become C, B,
                // A. The try block closes the cursor.
                files.add(0, new File(cursor.getString(cursor.getColumnIndex("image_path"))));
            }
        }
        return files;
    }

    @Override
    String tag() {
        return "FavouriteFragment";
    }
}
