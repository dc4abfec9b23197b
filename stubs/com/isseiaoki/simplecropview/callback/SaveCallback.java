package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Stand-in for SimpleCropView's save callback.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
