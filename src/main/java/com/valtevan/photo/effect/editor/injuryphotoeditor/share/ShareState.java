/*
 * Holds state passed between screens in public static fields, and adds permission checks that
 * restart the app when storage or camera access is missing. The ensure methods call the has
 * methods; on failure they set permissionDenied, relaunch the app's launch activity with
 * FLAG_ACTIVITY_CLEAR_TOP, and return false so the caller can stop. The static fields last only as
 * long as the process.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valtevan.photo.effect.editor.injuryphotoeditor.model.MoreAppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareState {
    public static boolean rated;
    /**
     * Starts as MyPhotosFragment; fields without an initializer start at Java defaults, that is
     * false, 0 or null, and the lists start empty.
     */
    public static String fragmentTag = "MyPhotosFragment";
    public static String imagePath;
    public static String shareText;
    public static boolean adLoaded;
    public static int height;
    public static int width;
    public static boolean shared;
    public static boolean saved;
    public static int index;
    /**
     * A Bitmap held in a static field keeps its pixel memory until the field is replaced or set to
     * null.
     */
    public static Bitmap resultBitmap;
    public static ArrayList<MoreAppItem> moreApps = new ArrayList<>();
    public static ArrayList<File> photoFiles = new ArrayList<>();
    public static boolean loaded;
    public static ArrayList<File> savedFiles = new ArrayList<>();
    public static Uri imageUri;
    public static Drawable background;
    public static boolean permissionsRequested;
    public static List<Drawable> drawables = new ArrayList<>();
    public static Bitmap bitmap;
    public static int selectedIndex;
    public static int count;
    public static int position;
    public static boolean locked;
    public static List<Drawable> previewDrawables = new ArrayList<>();
    public static boolean permissionDenied = false;
    public static boolean exitRequested = false;
    public static String defaultCategory = "Cigarette";
    public static String defaultColor = "#000000";
    public static boolean active;
    public static boolean adReloadBlocked;
    public static boolean appVisible;
    public static boolean skipAdReload;
    public static boolean skipResumeRefresh;
    public static boolean resumeHandled;
    public static boolean cropActive;
    public static boolean newImagePicked;
    public static boolean isFromSplash;
    public static boolean fromCamera;
    public static boolean fromGallery;
    public static boolean isTablet;
    public static boolean isHdpi;
    public static boolean stickerSelected;
    public static boolean stickerPicked;
    public static Drawable pickedSticker;
    public static String category;
    public static String bgColor;
    public static String permissionName;
    public static Bitmap currentBitmap;
    public static List<Integer> editedStickerIds = new ArrayList<>();
    public static List<Integer> editedStickerResIds = new ArrayList<>();

    /**
     * The crop screen has no image to show, so it closes.
     */
    public static void onImageMissing(Activity activity) {
        activity.finish();
    }

    public static Boolean ensureStoragePermission(Activity activity) {
        if (!hasStoragePermission(activity, 1)) {
            // Stays true for the rest of the process, since nothing here resets it.
            permissionDenied = true;
            // getLaunchIntentForPackage returns null for a package with no launch activity, and
            // addFlags would then throw NullPointerException.
            Intent intent = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            // CLEAR_TOP closes any activities above an existing launch activity in the task
            // instead of stacking a second copy of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Same restart as ensureStoragePermission, but the check also requires the camera.
     */
    public static Boolean ensureAllPermissions(Activity activity) {
        if (!hasAllPermissions(activity, 1)) {
            permissionDenied = true;
            Intent intent = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    public static boolean hasAllPermissions(Activity activity, int requestCode) {
        // Storage passes if either write or read is granted, and it fails only when both are
        // denied. For example, read granted, write denied and camera granted gives true, while a
        // denied camera gives false whatever the storage state.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    static public boolean hasStoragePermission(Activity activity, int requestCode) {
        // Uses the same storage rule without the camera: true when write or read is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

}
