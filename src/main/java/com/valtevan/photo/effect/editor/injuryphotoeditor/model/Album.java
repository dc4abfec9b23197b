/*
 * Names a photo album by name and path and holds its photos in a Vector that is created on first
 * use; the first photo gives the cover path.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

import java.util.Vector;

public class Album {
    private String name, path;
    private Vector<Photo> photos;



    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCoverIndex(int coverIndex) {
    }

    public Vector<Photo> getPhotos() {

        // Creates the Vector lazily, so callers never get null and can add photos to the returned
        // Vector directly.
        if (photos == null)
            photos = new Vector<Photo>();
        return photos;
    }

    /**
     * The first photo's path, or null for an album without photos.
     */
    public String getCoverPath() {
        return getPhotos().isEmpty() ? null : getPhotos().get(0).getPath();
    }

    public String getPath() {
        return path;
    }
}
