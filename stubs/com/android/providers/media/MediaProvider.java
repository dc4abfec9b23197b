/*
 * Lists image files by walking external storage and orders them by modification time whatever
 * sortOrder asks for, unlike Android's media provider, which honours the sort order; _id is the
 * row's position, not a stable record id.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider, which Robolectric does not have: runs and tests
 * register it for the "media" authority. It answers image queries from the image files under
 * external storage, newest first, with the columns asked for (_data, bucket_display_name,
 * date_added, _id); selections are not supported.
 */
public class MediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media.DATA: row[c] = image.getAbsolutePath(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = image.getParentFile().getName(); break;
                    case MediaStore.Images.Media.DATE_ADDED: row[c] = image.lastModified() / 1000; break;
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) collect(file, images);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) images.add(file);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts throw here, whereas Android's media provider adds a row.
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
