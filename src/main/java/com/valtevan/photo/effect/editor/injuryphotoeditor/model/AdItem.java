/*
 * Describes one promoted app for Java serialization: six public String fields for images, link,
 * name and package, which callers can read and write directly or through the accessors.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

import java.io.Serializable;

/**
 * Every field is a String, so an instance serializes with no extra work.
 */
public class AdItem implements Serializable {

    public String thumbImage;
    public String appLink;
    /**
     * name has a setter but no getter, so it can only be read through the public field.
     */
    public String name;
    public String fullThumbImage;
    public String packageName;
    public String fullImage;

    public String getAppLink() {
        return appLink;
    }

    public String getFullImage() {
        return fullImage;
    }

    public String getFullThumbImage() {
        return fullThumbImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }


    @Override
    public String toString() {
        // Labels the output AdModel with snake_case keys; a null field prints as the word null,
        // because string concatenation converts it that way.
        return "AdModel{" +
                "thumb_image='" + thumbImage + '\'' +
                ", app_link='" + appLink + '\'' +
                ", name='" + name + '\'' +
                ", full_thumb_image='" + fullThumbImage + '\'' +
                ", package_name='" + packageName + '\'' +
                ", full_img='" + fullImage + '\'' +
                '}';
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public void setFullThumbImage(String fullThumbImage) {
        this.fullThumbImage = fullThumbImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbImage() {
        return thumbImage;
    }
}
