package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

/**
 * One image file of an album.
 */
public class Photo {
    /**
     * The path is fixed at construction and may be null.
     */
    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
