/*
 * Wraps SQLite access to the Favourite_Images table, which holds an image as bytes in image_url
 * and a path in image_path. The helper and the last opened database are static, so all instances
 * share them and each constructor replaces the helper. The helper's create and upgrade steps do
 * nothing, so the table must already exist in the file, such as the one DatabaseCopier writes.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class FavouriteDatabase
{
    private final Context context;
    private static SQLiteDatabase database;
    public static DatabaseHelper helper;

    public static class DatabaseHelper extends SQLiteOpenHelper
    {

        DatabaseHelper( Context context )
        {
            // Version 2; an older file triggers onUpgrade, which runs the empty onCreate and so
            // leaves the schema untouched.
            super( context, "FlowerCrowndb.sql", null, 2 );
        }

        @Override
        public void onCreate( SQLiteDatabase db )
        {
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            onCreate( db );
        }
    }

    public FavouriteDatabase( Context context )
    {
        this.context = context;
        helper = new DatabaseHelper( this.context );
    }

    // Inserts a favourite image row
    public void insertImage(final byte[] url, final String path )
    {
        try
        {
            database = helper.getReadableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put( "image_url", url);
            initialValues.put( "image_path", path );

            database.insert( "Favourite_Images", null, initialValues );
            Log.e("added","added");
            // Only this method closes the database; the others leave it open, and the helper
            // reopens it on the next get call.
            database.close();
        }
        catch ( Throwable throwable )
        {
            Log.i("Database", "Exception caught: " + throwable.getMessage(), throwable );
        }
    }
    public void close()
    {
        helper.close();
    }

    public void clearImages()
    {
        database = helper.getReadableDatabase();
        try{
            // A null where-clause removes every row.
            database.delete("Favourite_Images", null, null);
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
    }

    public Cursor getAllImages()
    {
        database = helper.getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return database.rawQuery("SELECT  * FROM Favourite_Images", null);
    }

    public FavouriteDatabase openWritable()
    {
        database=helper.getWritableDatabase();
        return this;
    }

    public String findImagePath(String imageName)
    {
        String imagePath = null;
        database = helper.getReadableDatabase();

        // Matches on image_path and returns that same column, so the result is imageName when a
        // row exists and null otherwise; with duplicates the first row decides.
        Cursor cursor = database.query("Favourite_Images", new String[] {"Id", "image_url", "image_path"}, "image_path=? ", new String[] {imageName}, null, null, null, null);

        if (cursor.moveToFirst())
        {
            imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
        }
        cursor.close();

        return imagePath;
    }

    public long getImageCount()
    {
        long imageCount = 0;
        database = helper.getReadableDatabase();
        SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM Favourite_Images");
        // COUNT(*) yields 0 for an empty table.
        imageCount = statement.simpleQueryForLong();
        statement.close();
        return imageCount;
    }

    public void deleteImage(String imagePath)
    {
        database = helper.getReadableDatabase();
        try{
            database.delete("Favourite_Images", "image_path = ?", new String[] {imagePath});
            Log.e("deleted", "deleted");
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
}
