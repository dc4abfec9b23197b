package com.valtevan.photo.effect.editor.injuryphotoeditor.database;

import com.valtevan.photo.effect.editor.injuryphotoeditor.MainApplication;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopier
{
    public static void copyDatabase() {
        try {
            // The file that DatabaseHelper opens.
            String outFileName = MainApplication.getInstance().getDatabasePath("FlowerCrowndb.sql").getPath();

            OutputStream mOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];

            // SplashHomeActivity.databaseStream must be opened before this runs; a null stream or
            // a failed write is caught and ignored, and the file may then be left partly written.
            InputStream mInput = SplashHomeActivity.databaseStream;
            int size = 0;

            while ((size = mInput.read(buffer)) > 0) {
                mOutput.write(buffer, 0, size);
            }

            mInput.close();

            mOutput.flush();

            mOutput.close();

        } catch (Exception e) {
        }

    }
}
