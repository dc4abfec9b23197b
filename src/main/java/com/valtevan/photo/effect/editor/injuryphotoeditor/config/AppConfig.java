/*
 * Keeps app-wide mutable state in public static fields that any class can read or write directly,
 * with no locking, so values last only as long as the process. The lists start empty, the ints at
 * zero, currentScreen at HOME, and the three string settings hold fixed addresses.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.config;

import com.valtevan.photo.effect.editor.injuryphotoeditor.model.AdItem;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Category;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Element;

import java.io.File;
import java.util.ArrayList;

public class AppConfig {
    public static int counter = 0;
    public static String path;
    public static String name;
    /**
     * A boxed Boolean, so it starts as null rather than false; unboxing it before it is assigned
     * throws NullPointerException.
     */
    public static Boolean flag;
    public static boolean adsEnabled;
    public static ArrayList<AdItem> adItems = new ArrayList<>();
    public static ArrayList<Category> categories = new ArrayList<>();
    public static int categoryIndex = 0;
    public static int itemIndex = 0;
    public static ArrayList<AdItem> secondaryAdItems = new ArrayList<>();
    public static String currentScreen = "HOME";
    public static ArrayList<Category> secondaryCategories = new ArrayList<>();
    public static ArrayList<File> files = new ArrayList<>();
    public static ArrayList<AdItem> savedAdItems = new ArrayList<>();
    public static ArrayList<Element> elements = new ArrayList<>();
    public static ArrayList<String> names = new ArrayList<>();
    /**
     * Both sizes stay 0 until some code assigns them.
     */
    public static int screenHeight;
    public static int screenWidth;
    /** Settings: the menu's promo image and the page it opens, and the more-apps API address. */
    public static String adImageUrl = "https://www.photoapps.example/promo/injury.png";
    public static String adLinkUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";
    public static String moreAppsUrl = "http://admin.photoapps.example/art_work/api/moreApp/10";
}
