package com.valtevan.photo.effect.editor.injuryphotoeditor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.FullScreenImageActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.MyPhotosActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.adapter.ImageAdapter;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

import java.io.File;
import java.util.ArrayList;

/**
 * Tab All of my photos: the saved photos in a grid; a tap opens the full-screen viewer on it.
 */
public class PhotoFragment extends Fragment {

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    private RecyclerView grid;

    /** The files this tab shows, read again from the folder. */
    ArrayList<File> files() {
        ((MyPhotosActivity) getActivity()).loadPhotoFiles();
        // This returns the static list itself, so later changes to it show in the adapter.
        return MyPhotosActivity.photoFiles;
    }

    /** The tag the viewer reads to know which list it shows. */
    String tag() {
        return "MyPhotosFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new RecyclerView(getContext());
        // The grid has three columns.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        return grid;
    }

    /** Lists the files each time the screen shows, so a photo deleted in the viewer is gone. */
    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so grid is set here. A new adapter is built on every
        // start.
        grid.setAdapter(new ImageAdapter(getActivity(), files(), new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The viewer gets its list and index through these static fields, so they must be
                // set before startActivity.
                ShareState.fragmentTag = tag();
                ShareState.position = position;
                startActivity(new Intent(getActivity(), FullScreenImageActivity.class));
            }
        }));
    }
}
