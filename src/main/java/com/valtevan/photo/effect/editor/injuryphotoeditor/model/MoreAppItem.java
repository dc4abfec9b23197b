/*
 * Holds one entry of the more-apps list: an icon, a name, a url and a package name, each with a
 * getter and a setter.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.model;

public class MoreAppItem {
    /**
     * The fields are package-private, so code outside the model package must use the accessors.
     */
    String icon;
    String name;
    String url;
    String packageName;

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
