/*
 * Copies the database bytes from SplashHomeActivity.databaseStream, in 1 KB chunks, into the app
 * database file that FavouriteDatabase opens.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.database;

import com.valtevan.photo.effect.editor.injuryphotoeditor.MainApplication;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopier
{
    public static void copyDatabase() {
        // Any exception, including one from a null stream, is caught and dropped, so the caller
        // gets no sign of failure.
        try {
            // The file that DatabaseHelper opens.
            String outFileName = MainApplication.getInstance().getDatabasePath("FlowerCrowndb.sql").getPath();

            OutputStream output = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];

            InputStream input = SplashHomeActivity.databaseStream;
            int size = 0;

            // Stops when read returns 0 or -1; each write uses only the bytes read, so a final
            // short read of 300 bytes writes 300.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }

            input.close();

            output.flush();

            output.close();

        } catch (Exception e) {
        }

    }
}
