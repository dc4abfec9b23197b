/*
 * Builds the screen in code as a vertical RecyclerView whose AlbumAdapter gets albums loaded
 * synchronously in onCreateView. loadAlbums queries the external images media store for each
 * image's file path and bucket name, newest added first. It groups the paths by parent folder into
 * Album objects and returns the albums in the order they were first seen.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.adapter.AlbumAdapter;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Album;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Photo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Lists the device's image albums, one per folder, from the media store.
 */
public class PhotoAlbumFragment extends Fragment {

    public static PhotoAlbumFragment newInstance() {
        return new PhotoAlbumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new AlbumAdapter(getActivity(), loadAlbums()));
        return list;
    }

    private Vector<Album> loadAlbums() {
        // Insertion order combined with the DESC sort puts albums in order of their newest photo,
        // and the photos inside each album newest first.
        Map<String, Album> albums = new LinkedHashMap<>();
        // The column order here fixes the indexes read below: 0 is the path and 1 is the bucket
        // name.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop, and try-with-resources does not close a null resource.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Grouping is by parent directory, not by bucket name, so /a/Camera and /b/Camera
                // become two albums with the same name.
                String folder = new File(path).getParent();
                Album album = albums.get(folder);
                if (album == null) {
                    album = new Album();
                    album.setPath(folder);
                    // The name comes from the first row seen for this folder, which is its newest
                    // photo.
                    album.setName(cursor.getString(1));
                    albums.put(folder, album);
                }
                album.getPhotos().add(new Photo(path));
            }
        }
        return new Vector<>(albums.values());
    }
}
