/*
 * Plain holder for one downloadable item: color, thumbnail, image, full image, link and name
 * strings. Only the setters for color, thumbUrl, imageUrl, url and name store their value.
 * fullImageUrl has a getter but no setter, so it reads as null unless the public field is written
 * directly.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

public class Element {

    public String color;
    public String thumbUrl;
    public String imageUrl;
    public String fullImageUrl;
    public String url;
    public String name;

    public void setType(String type) {
    }

    public String getColor() {
        return color;
    }

    public void setColor(String text) {
        // The parameter is named text, but the value is stored as color.
        this.color = text;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setLink(String url) {

    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return name;
    }

    public void setText(String text) {

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String elementUrl) {
        this.url = elementUrl;
    }

    public void setName(String elementName) {
        this.name = elementName;
    }

    public void setDescription(String elementDescription) {

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public String getUrl() {
        return url;
    }
}
