/*
 * Serializable named group of Element items, where items starts as an empty list.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    public ArrayList<Element> items = new ArrayList<>();
    public String name;

    public void setType(String type) {
    }

    public void setItems(ArrayList<Element> details) {
        // Keeps the caller's list rather than a copy, so later changes to that list show through
        // getItems, and passing null makes getItems return null.
        this.items = details;
    }

    public void setUrl(String url) {
    }

    public ArrayList<Element> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
