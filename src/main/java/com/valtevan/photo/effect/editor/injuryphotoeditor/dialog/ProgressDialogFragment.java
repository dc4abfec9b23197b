/*
 * Provides a progress spinner dialog that the user cannot dismiss and that has a transparent,
 * untitled window, tinted with the app's primary colour. newInstance attaches an empty arguments
 * bundle. The dialog blocks outside touches, and its key listener consumes the back and search
 * keys, so only code can close it.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, and that is the
        // case here because the fragment's view is attached only after onCreateDialog returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // make dialog itself transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Block the BACK and SEARCH keys
                return keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means any layout parameters on the layout's root element
        // are not applied.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null, false);

        ProgressBar progress = view.findViewById(R.id.progress);
        // SRC_IN replaces the spinner's opaque pixels with the primary colour and keeps their
        // alpha.
        progress.getIndeterminateDrawable().setColorFilter(
                getActivity().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        return view;
    }
}
