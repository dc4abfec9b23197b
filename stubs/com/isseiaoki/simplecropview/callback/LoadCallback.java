package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's load callback.
 */
public interface LoadCallback {
    void onError();

    void onSuccess();
}
