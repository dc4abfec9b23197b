package com.valtevan.photo.effect.editor.injuryphotoeditor.startapp;

/**
 * One app of the remote list: its name, image and store link.
 */
public class AdsModel {
    /**
     * The fields are plain and public, and all stay null until assigned.
     */
    public String name;
    public String imgurl;
    public String playurl;
}
