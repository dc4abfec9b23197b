/*
 * Runs a sticker editor over a background photo. It shows a background image taken from shared
 * state, adds stickers from an asset folder or a picker screen, and lets the user tint and fade
 * the sticker last tapped. It then flattens the whole layout into a JPEG. Editing state lives in
 * static fields here and in ShareState, so other screens hand results back through those statics
 * and onResume picks them up. Sticker views get rising ids from stickerCount, and stickerColorMap
 * ties each id to a swatch index or -1. Saving captures mainLayout into SaveImageTask, and once
 * the write succeeds it may show an interstitial before opening the saved-photo screen.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.DeviceUtils;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.valtevan.photo.effect.editor.injuryphotoeditor.sticker.StickerView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DrawActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Cleared together with stickerResIds, stickerIds and the ShareState lists when the user
     * confirms leaving in onBackPressed, because statics keep their contents after the activity
     * finishes.
     */
    public static List<Drawable> stickerDrawables = new ArrayList<Drawable>();
    /**
     * Drawable for the next sticker to add. It must be set before each addSticker call, which uses
     * it as the loading image of that sticker's display options.
     */
    public static Drawable stickerDrawable;
    public static List<Integer> stickerResIds = new ArrayList<Integer>();
    public static List<Integer> stickerIds = new ArrayList<Integer>();
    /**
     * Id of the sticker that the color code reads and writes. updateStickerSelection sets it to
     * the last StickerView child of editorLayout, which is the sticker drawn on top.
     */
    public static int selectedStickerId;
    /**
     * Maps a sticker view id to the index of its swatch in colorNames, or to -1 for no color.
     * addSticker enters each new id with -1, so every sticker on screen has an entry.
     */
    public static HashMap<Integer, Integer> stickerColorMap = new HashMap<Integer, Integer>();
    /**
     * Static view references, reassigned by initViews on each onCreate; they point at the views of
     * the most recent DrawActivity.
     */
    public static ImageView noColorImage, noColorSelectedImage;
    public static TextView progressText, displayProgressText;
    public static SeekBar opacitySeekBar;
    public static LinearLayout menuLayout, categoryLayout, colorLayout, opacityLayout;
    public static FrameLayout editorLayout;
    private static String logTag = DrawActivity.class.getSimpleName();
    public DisplayImageOptions displayOptions;
    public String[] colorNames;
    /**
     * Parallel to stickerImages: index i of both arrays makes one category tab, and the name at
     * that index is what a tap on the tab stores in ShareState.category.
     */
    public String[] stickerCategories = {"Eyes", "Face", "Harm", "Knife", "Teeth", "Other"};
    public Integer[] stickerImages = {
            R.drawable.ic_eye, R.drawable.ic_face,
            R.drawable.ic_harm, R.drawable.ic_knife, R.drawable.ic_teeth,
            R.drawable.ic_other,
    };
    /**
     * Sticker last tapped, set by StickerClickListener. It is null until a sticker is tapped, and
     * the no-color, swatch and opacity handlers all act on it.
     */
    StickerView currentSticker = null;
    private ImageView galleryButton,
            stickerButton,
            colorButton,
            saveButton,
            moreButton,
            morePicsButton,
            opacityButton;
    private ImageView eyesImage;
    private RelativeLayout mainLayout, backgroundLayout,
            cancelLayout;
    private LayoutInflater inflater;
    /**
     * Counter for sticker view ids. It is incremented before use, so the first sticker gets id 1,
     * the second id 2, and so on for the life of the activity.
     */
    private int stickerCount;
    private Animation animation;
    private ZoomImageView frameBackground;
    private HorizontalScrollView categoryScroll, colorScroll;
    private Button retryButton;
    private AssetManager assets;
    private boolean cameraPermissionAsked = false, storagePermissionAsked = false;
    /**
     * True while the settings prompt from onRequestPermissionsResult is open. Both openers do
     * nothing while it is set, and either button of that dialog clears it.
     */
    private boolean permissionDialogShown = false;
    /**
     * Message for the settings prompt. The image source dialog switches it between camera and
     * storage wording before calling either opener.
     */
    private String permissionMessage = "please allow permission for storage";

    /**
     * Reached only from SaveImageTask after the JPEG was written, either at once or from the
     * interstitial's dismiss or error callback. It sets ShareState.fragmentTag and the
     * MY_PHOTO_FLAG preference before starting FullScreenImageActivity.
     */
    private void openSavedPhotoScreen() {
        Toast.makeText(this, "Save photo successfully.", Toast.LENGTH_LONG).show();
        ShareState.fragmentTag = "MyPhotosFragment";
        PrefsHelper.putString(this, "MY_PHOTO_FLAG", "false");
        Intent intent = new Intent(DrawActivity.this, FullScreenImageActivity.class);
        intent.putExtra("avairy", "");
        startActivity(intent);
    }

    private void saveEditedImage() {
        // The drawing cache is on only around the capture, so getDrawingCache renders mainLayout,
        // with the background and every sticker, as one bitmap. That bitmap is then written off
        // the main thread by SaveImageTask.
        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        new SaveImageTask(bitmap).execute();
    }

    private void showImageSourceDialog() {
        final Dialog dialog = new Dialog(DrawActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_camera_gallery);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Each choice cancels the dialog and sets permissionMessage first, so a later permanent
        // refusal makes the settings prompt name the permission that was actually asked for.
        dialog.findViewById(R.id.tv_camera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        permissionMessage = "please allow permission for camera";
                        openCamera();
                    }
                });
        dialog.findViewById(R.id.tv_gallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        permissionMessage = "please allow permission for storage";
                        openGallery();
                    }
                });
        dialog.show();
    }

    private void populateStickerCategories() {
        // The strip is rebuilt on every press of the sticker button, so the old tabs are removed
        // first to keep them from piling up.
        categoryLayout.removeAllViews();
        ShareState.selectedIndex = 0;

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Tab width starts at the theme's action bar size in pixels and stays 0 if the attribute
        // does not resolve.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Devices without a phone radio are treated as tablets.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Log.e("TAG", "Tablet");
            ShareState.isTablet = true;
        } else {
            Log.e("TAG", "Mobile");
            ShareState.isTablet = false;
        }

        // On MDPI the width becomes a quarter of the stored screen_height, and on HDPI, XHDPI and
        // XXHDPI a sixth. For example, a stored height of 1920 on XXHDPI gives tabs 320 px wide.
        // Other densities keep the action bar size.
        if (DeviceUtils.getDensityName().equals("MDPI")) {
            actionBarHeight = PrefsHelper.getInt(DrawActivity.this, "screen_height") / 4;
        }
        if (DeviceUtils.getDensityName().equals("HDPI")) {
            actionBarHeight = PrefsHelper.getInt(DrawActivity.this, "screen_height") / 6;
            ShareState.isHdpi = true;
        }
        if (DeviceUtils.getDensityName().equals("XHDPI")) {
            actionBarHeight = PrefsHelper.getInt(DrawActivity.this, "screen_height") / 6;
        }
        if (DeviceUtils.getDensityName().equals("XXHDPI")) {
            actionBarHeight = PrefsHelper.getInt(DrawActivity.this, "screen_height") / 6;
        }

        // Icon height is 6% of the display height on tablets or HDPI phones, and 9% otherwise. For
        // example, 1920 px gives 115 or 172 px. Both flags are reset as they are read, so each
        // rebuild detects them again.
        int tabletTabHeight = 0;
        if (ShareState.isTablet) {
            ShareState.isTablet = false;
            tabletTabHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.06);
        } else {
            if (!ShareState.isHdpi) {
                tabletTabHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.09);

            } else {
                ShareState.isHdpi = false;
                tabletTabHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.06);
            }
        }

        for (int i = 0; i < stickerImages.length; i++) {

            View view = getLayoutInflater().inflate(
                    R.layout.row_sticker_symbol, null);

            LinearLayout stickerLayout = view
                    .findViewById(R.id.ll_row_sticker_layout);
            stickerLayout.getLayoutParams().width = actionBarHeight;


            ImageView stickerImage = view
                    .findViewById(R.id.iv_row_sticker_item);
            stickerImage.setImageResource(stickerImages[i]);
            stickerImage.getLayoutParams().height = tabletTabHeight;

            // A final copy of i, so each tab's listener keeps its own category index instead of
            // the loop's last value.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareState.category = stickerCategories[position];
                    Intent intent = new Intent(DrawActivity.this,
                            StickerActivity.class);
                    startActivity(intent);
                }
            });
            categoryLayout.addView(view);
        }
    }

    /**
     * Seeds the editor with the first file listed in the eyes asset folder. The same asset is
     * opened twice: once decoded into eyesImage and once as the Drawable that addSticker uses. An
     * empty folder makes files[0] throw, and the outer catch only logs it, so the editor then
     * starts without a sticker.
     */
    private void loadDefaultSticker() {
        LinearLayout.LayoutParams params;
        try {
            String[] files = assets.list("eyes");
            String stickerFolder = "eyes/";
            Bitmap sticker = BitmapFactory.decodeStream(assets
                    .open(stickerFolder + files[0]));
            eyesImage = new ImageView(this);

            eyesImage.setImageBitmap(sticker);
            params = new LinearLayout.LayoutParams(150,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(10, 0, 0, 0);
            eyesImage.setLayoutParams(params);
            try {
                InputStream ims = getAssets().open(
                        stickerFolder + files[0]);
                stickerDrawable = Drawable.createFromStream(ims, null);
                addSticker(new Intent());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateColorButtons() {
        // Swatches are added in colorNames order, so a swatch's child index equals its index in
        // colorNames. highlightColorSwatch and stickerColorMap both rely on that match.
        colorLayout.removeAllViews();
        for (int i = 0; i < colorNames.length; i++) {
            addColorSwatch(colorNames[i], i);
        }
    }

    private void updateStickerSelection() {
        // Each StickerView child gets hideButtons, and selectedStickerId is overwritten every
        // time. The loop therefore ends on the id of the last sticker child, the one on top. Its
        // map entry is then highlighted, and an entry of -1 hides every swatch check mark.
        for (int i = 0; i < editorLayout.getChildCount(); i++) {
            if (editorLayout.getChildAt(i) instanceof StickerView) {
                selectedStickerId = editorLayout.getChildAt(i).getId();
                StickerView stickerLayout = findViewById(editorLayout
                        .getChildAt(i).getId());
                stickerLayout.hideButtons();

                if (stickerColorMap.containsKey(selectedStickerId)) {
                    highlightColorSwatch(stickerColorMap.get(selectedStickerId));
                }
            }
        }
    }

    private void highlightColorSwatch(int index) {
        // Shows the check image only on the child at index and hides it on the rest. An index with
        // no child, such as -1, hides them all. Every child must be a row from addColorSwatch,
        // since iv_color_select is looked up in each one.
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ImageView selectImageview = colorLayout.getChildAt(i)
                    .findViewById(R.id.iv_color_select);
            if (index == i) {
                selectImageview.setVisibility(View.VISIBLE);
            } else {
                selectImageview.setVisibility(View.GONE);
            }
        }
    }

    private void showUnityAd() {
        // The placement named by MainApplication.mediaType is shown only when the SDK reports it
        // ready, so calls made before loading finishes do nothing.
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(this, MainApplication.mediaType);
        }
    }

    private void initViews() {
        // Must run after setContentView, because every lookup targets activity_draw.
        // loadDefaultSticker depends on assets and editorLayout being set above it.
        assets = getAssets();

        retryButton = findViewById(R.id.btn_retry);
        progressText = findViewById(R.id.tv_progress);
        displayProgressText = findViewById(R.id.tv_display_progress);
        editorLayout = findViewById(R.id.fl_Editor);
        frameBackground = findViewById(R.id.img_frame_bg);
        galleryButton = findViewById(R.id.iv_gallery);
        stickerButton = findViewById(R.id.iv_hairstyle);
        colorButton = findViewById(R.id.iv_color);
        opacityButton = findViewById(R.id.iv_opesity);
        saveButton = findViewById(R.id.iv_save);
        moreButton = findViewById(R.id.iv_more);
        morePicsButton = findViewById(R.id.iv_more_pics);
        noColorImage = findViewById(R.id.iv_no_color);
        noColorSelectedImage = findViewById(R.id.iv_no_color_true);
        menuLayout = findViewById(R.id.ll_menu);
        categoryLayout = findViewById(R.id.ll_row_hair);
        colorLayout = findViewById(R.id.ll_row_color);
        opacityLayout = findViewById(R.id.ll_opesity);
        mainLayout = findViewById(R.id.rl_main);
        backgroundLayout = findViewById(R.id.rl_background);
        cancelLayout = findViewById(R.id.iv_cancel);
        categoryScroll = findViewById(R.id.hv_scroll_hair);
        colorScroll = findViewById(R.id.hv_scroll_color);
        opacitySeekBar = findViewById(R.id.sb_opesity);

        galleryButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        morePicsButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        noColorImage.setOnClickListener(this);
        editorLayout.setOnClickListener(this);

        // A tap on the background clears ShareState.stickerSelected, which the color and opacity
        // buttons check before opening their panels, and it re-hides the stickers' buttons.
        frameBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareState.stickerSelected = false;
                updateStickerSelection();
            }
        });

        loadDefaultSticker();
        // Every entry is later passed to Color.parseColor, both to tint its swatch and to color a
        // sticker.
        colorNames = getApplicationContext().getResources().getStringArray(
                R.array.al_color);
    }

    private void openCamera() {
        try {
            // Goes ahead only when no settings prompt is open and the camera permission is held.
            // When the permission is missing, checkCameraPermission requests it with code 1, and a
            // grant brings onRequestPermissionsResult back here.
            if (!permissionDialogShown && checkCameraPermission(1)) {
                if (!cameraPermissionAsked) {
                    c.d.a.a_2.a(this, "Select your image:");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            // Same gate as openCamera, using the storage permissions and request code 2. On
            // success it opens PhotoPickupActivity with the first_time extra.
            if (!permissionDialogShown && checkStoragePermission(2)) {
                if (!storagePermissionAsked) {
                    Intent intent = new Intent(this, PhotoPickupActivity.class);
                    intent.putExtra("first_time", "true");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "onActivityResult");
        // Results other than RESULT_OK are ignored. A null Uri leaves ShareState.imageUri
        // unchanged and opens no screen.
        if (resultCode == RESULT_OK) {
            Uri imageUri = c.d.a.a_2.a(this, requestCode, resultCode, data);
            if (imageUri != null) {
                ShareState.imageUri = null;
                ShareState.imageUri = imageUri;
                startActivity(new Intent(this, CropActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(logTag, "onBackPressed");
        // Back never finishes the activity directly. It opens a confirm dialog, and only its yes
        // button ends editing.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_editing);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button rateButton = dialog.findViewById(R.id.rate_app);

        Button noButton = dialog.findViewById(R.id.btnNo);
        Button yesButton = dialog.findViewById(R.id.btnYes);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Yes empties the static sticker lists and resets the shared ShareState lists,
                // flags and indexes before finish, because statics outlive the activity and would
                // carry into the next session.
                stickerDrawables.clear();
                stickerResIds.clear();
                stickerIds.clear();
                ShareState.editedStickerIds.clear();
                ShareState.editedStickerResIds.clear();
                ShareState.index = 0;
                ShareState.saved = false;
                ShareState.selectedIndex = 0;
                ShareState.stickerSelected = false;
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Tries the store app's market URI first, and falls back to the web page when no
                // activity can handle it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The dialog is 90% of the screen width, for example 972 px on a 1080 px screen, with
        // height wrapping its content.
        window.setLayout((int) (DeviceUtils.getScreenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Routes taps by comparing v with the stored views. The sticker, color and opacity branches
     * share one pattern: pick the visible panel inside backgroundLayout, then slide it and the
     * cancel button up and the menu down. The cancel branch reverses this.
     */
    public void onClick(final View v) {

        // A tap on empty editor space deselects stickers the same way a tap on the background
        // does.
        if (v == DrawActivity.editorLayout) {
            ShareState.stickerSelected = false;
            updateStickerSelection();
        } else if (v == galleryButton) {
            showImageSourceDialog();
        } else if (v == noColorImage) {
            // With no sticker tapped in this editor there is nothing to clear, as with a swatch.
            if (currentSticker == null) {
                Toast.makeText(this, "Touch sticker to change color", Toast.LENGTH_SHORT).show();
                return;
            }
            highlightColorSwatch(-1);
            // Records "no color" (-1) for the selected sticker and hides every swatch highlight.
            stickerColorMap.put(selectedStickerId, -1);
            currentSticker.clearColorFilter();
        } else if (v == stickerButton) {
            categoryScroll.setVisibility(View.VISIBLE);
            colorScroll.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            // Rebuilt on each open, so tab sizes follow the current density and tablet checks.
            populateStickerCategories();
            backgroundLayout.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_up);
            backgroundLayout.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_down);
            menuLayout.startAnimation(animation);
            menuLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_up);
            cancelLayout.startAnimation(animation);
        } else if (v == colorButton) {
            // Color needs a sticker selected. Otherwise the hint tells the user to add a sticker
            // when editorLayout has no child at all, and to touch one when it has some.
            if (ShareState.stickerSelected) {
                colorScroll.setVisibility(View.VISIBLE);
                categoryScroll.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                populateColorButtons();
                backgroundLayout.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_up);
                backgroundLayout.startAnimation(animation);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_down);
                menuLayout.startAnimation(animation);
                menuLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_up);
                cancelLayout.startAnimation(animation);
            } else {
                if (editorLayout.getChildCount() == 0) {
                    Toast.makeText(this, "Add sticker to change color",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Touch sticker to change color",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == opacityButton) {
            if (ShareState.stickerSelected) {
                opacityLayout.setVisibility(View.VISIBLE);
                categoryScroll.setVisibility(View.GONE);
                colorScroll.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_up);
                backgroundLayout.startAnimation(animation);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_down);
                menuLayout.startAnimation(animation);
                menuLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_up);
                cancelLayout.startAnimation(animation);

                // progressText shows the maximum, while displayProgressText shows the current
                // value and follows the bar while it moves.
                progressText.setText("100");
                displayProgressText.setText(opacitySeekBar.getProgress()
                        + "");

                // Each opening of the panel replaces the previous listener with a new one.
                opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        try {
                            // Progress 0 to 100 maps to opacity 0.0 to 1.0, so 45 gives 0.45. With
                            // no sticker tapped, currentSticker is null and the catch shows a hint
                            // instead. Once set, StickerClickListener's setProgress also lands
                            // here, with fromUser false.
                            float opacity = (float) progress / 100;
                            currentSticker.setOpacity(opacity);
                            displayProgressText.setText(progress + "");
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Touch sticker to change opacity", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (editorLayout.getChildCount() == 0) {
                    Toast.makeText(this, "Add sticker to change opacity",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Touch sticker to change opacity",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == saveButton) {
            // A blank editor is refused. updateStickerSelection runs before the capture so that
            // every sticker's buttons are hidden in the saved image.
            if (editorLayout.getChildCount() != 0) {
                updateStickerSelection();

                saveEditedImage();
                // The menu is restored at once, while the file is still being written in the
                // background.
                ShareState.saved = false;
                ShareState.stickerPicked = false;
                menuLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(DrawActivity.this,
                        "Can not save blank image.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == moreButton) {
            onBackPressed();
        } else if (v == morePicsButton) {
            ShareState.moreApps.clear();
            // The return of showInterstitial picks the path. On false, MorePicsActivity opens at
            // once. On true, the listener set afterwards opens it when the ad is dismissed or
            // reports an error.
            if (!MainApplication.getInstance().showInterstitial()) {
                startActivity(new Intent(DrawActivity.this,
                        MorePicsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Intent intent = new Intent(DrawActivity.this,
                                MorePicsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Intent intent = new Intent(DrawActivity.this,
                                MorePicsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        } else if (v == cancelLayout) {
            menuLayout.setVisibility(View.VISIBLE);

            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_up);
            menuLayout.startAnimation(animation);

            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_down);
            backgroundLayout.startAnimation(animation);
            backgroundLayout.setVisibility(View.GONE);

            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_down);
            cancelLayout.startAnimation(animation);
            cancelLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ShareState.ensureAllPermissions returns false, onCreate stops before
        // setContentView, leaving no views, listeners or ads set up.
        if (!ShareState.ensureAllPermissions(DrawActivity.this)) {
            return;
        }
        setContentView(R.layout.activity_draw);

        FirebaseAnalytics.getInstance(DrawActivity.this);

        // The listener's callbacks are empty, so showing only happens through the showUnityAd
        // calls below.
        UnityAds.initialize(DrawActivity.this, MainApplication.appId, MainApplication.interstitialShown);
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });

        // If the SDK is initialized, a show is tried 100 ms later; if not, a load is. The load and
        // show that follow run right away in either case.
        if (UnityAds.isInitialized()) {
            UnityAds.load(MainApplication.mediaType);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUnityAd();
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityAds.load(MainApplication.mediaType);
                }
            }, 100);
        }

        UnityAds.load(MainApplication.mediaType);
        showUnityAd();

        // The instruction screen opens only while the stored value is empty. The key is written
        // first, so the screen opens once per install.
        if (PrefsHelper.getString(DrawActivity.this, PrefsHelper.instructionScreenKey).equals("")) {
            PrefsHelper.putString(DrawActivity.this, PrefsHelper.instructionScreenKey, "true");
            startActivity(new Intent(DrawActivity.this, InstructionScreen.class));
        }

        // Display size in pixels from the default display, stored before initViews adds the first
        // sticker.
        ShareState.width = getWindowManager().getDefaultDisplay().getWidth();
        ShareState.height = getWindowManager().getDefaultDisplay().getHeight();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array means the request was interrupted, so nothing is done.
        if (permissions.length == 0) {
            return;
        }
        boolean allPermissionsGranted = true;
        // An empty grantResults leaves the flag true, so the matching opener below runs again.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false;
            // A permission that may still show a rationale triggers a new request for both storage
            // permissions under code 1. A permission with no rationale that is still denied counts
            // as permanently refused.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    Log.e("denied", permission);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", permission);
                    } else {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        somePermissionsForeverDenied = true;
                    }
                }
            }
            if (somePermissionsForeverDenied) {
                // Only one prompt is shown at a time. Ok opens the app's system settings page in a
                // new task, and Cancel just clears the flag.
                if (!permissionDialogShown) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DrawActivity.this);
                    alertDialogBuilder.setTitle("Permissions Required");
                    alertDialogBuilder
                            .setMessage(permissionMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                    permissionDialogShown = false;
                                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    permissionDialogShown = false;
                                }
                            });

                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.create().show();
                    // Set after show, so a second denial arriving while the dialog is open does
                    // not stack another dialog.
                    permissionDialogShown = true;
                }
            }
        } else {
            // With every permission granted, the request code picks the opener to retry: 2 for
            // gallery, 1 for camera.
            switch (requestCode) {
                case 2:
                    openGallery();
                    break;
                case 1:
                    openCamera();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When ShareState.resumeHandled is set, all of the refresh below is skipped.
        if (!ShareState.resumeHandled) {
            ShareState.resumeHandled = false;
        } else {
            return;
        }
        if (!MainApplication.getInstance().isInterstitialLoaded()) {
            MainApplication.getInstance().loadInterstitial();
        }

        // The background is replaced on every resume while ShareState.resultBitmap is non-null,
        // not only when it has changed.
        if (ShareState.resultBitmap != null) {
            frameBackground.reset();
            frameBackground.setImageBitmap(ShareState.resultBitmap);
        }

        if (ShareState.stickerPicked) {
            // The flag is cleared before adding, so a picked sticker is added once, even if
            // addSticker throws.
            ShareState.stickerPicked = false;

            try {
                stickerDrawable = ShareState.pickedSticker;
                addSticker(new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkStoragePermission(int requestCode) {
        // Either storage permission counts as enough. If neither is held, both are requested under
        // the caller's code and false is returned, so the caller stops and waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
    }

    private boolean checkCameraPermission(int requestCode) {
        // If the camera permission is missing, it is requested under the caller's code and false
        // makes the caller wait for the result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            return false;
        }
    }

    public void addSticker(final Intent data) {
        // The image loader is given this configuration on every call: priority 3, LIFO task order,
        // MD5 file names, and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DrawActivity.this);
        configBuilder.threadPriority(3);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.writeDebugLogs();

        ImageLoader.getInstance().init(configBuilder.build());

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        // stickerDrawable becomes the loading image, which is why it must be set before each call.
        builder.showImageOnLoading(stickerDrawable);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        displayOptions = builder.build();
        // The new sticker takes the next counter value as its view id, and its color entry starts
        // at -1 (no color).
        stickerCount++;
        StickerView view = new StickerView(this, displayOptions, "nam");

        view.setOpacity(100);
        view.setId(stickerCount);
        stickerColorMap.put(stickerCount, -1);
        editorLayout.addView(view);
        // Runs after the add, so the new sticker, now the last child, becomes selectedStickerId
        // and its -1 entry clears every swatch check mark.
        updateStickerSelection();

        view.setOnClickListener(new StickerClickListener(this, view));
        // setOnClickListener makes a view clickable, so clickable is turned off again right after
        // it, on the sticker and on editorLayout.
        view.setClickable(false);
        editorLayout.setClickable(false);
    }

    private void addColorSwatch(final String colName, final int index) {
        // Inflates one swatch row. The custom_circle background's GradientDrawable is filled with
        // the parsed color. A string that Color.parseColor rejects throws inside the try, and the
        // row is still added, untinted.
        inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.background_color_row, null);
        try {
            ImageView iv = view.findViewById(R.id.iv_color_select);
            ImageView ivCircle = view
                    .findViewById(R.id.iv_color_circle);
            ivCircle.setBackgroundColor(Color.parseColor(colName));
            ivCircle.setBackgroundResource(R.drawable.custom_circle);
            GradientDrawable drawable = (GradientDrawable) ivCircle
                    .getBackground().getCurrent();
            drawable.setColor(Color.parseColor(colName));
            // The check mark starts visible only when the selected sticker's stored index equals
            // this swatch's index. For a sticker mapped to -1, no row shows it.
            if (stickerColorMap.size() > 0) {
                if (stickerColorMap.get(selectedStickerId) == index) {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
        }

        view.setOnClickListener(new View.OnClickListener() {
            // ShareState.bgColor is updated and the no-color marker hidden before the tint is
            // tried. With currentSticker null, the catch shows a hint and nothing is recorded for
            // the sticker.
            public void onClick(View v) {
                ShareState.bgColor = colName;
                Log.e(logTag, "Share.BG_COLOR : " + ShareState.bgColor);
                noColorSelectedImage.setVisibility(View.GONE);
                try {
                    currentSticker.setColor(Color.parseColor(ShareState.bgColor));
                    ShareState.selectedIndex = index;
                    highlightColorSwatch(index);
                    // The index is stored under selectedStickerId, which after a tap on a sticker
                    // is that sticker's id, because the tap brought it to the front.
                    if (stickerColorMap.size() != 0) {
                        stickerColorMap.put(selectedStickerId, index);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Touch sticker to change color", Toast.LENGTH_SHORT).show();
                }
            }
        });
        colorLayout.addView(view);
    }

    /**
     * Makes its sticker the current one and then reselects. The order matters: bringToFront makes
     * it the last child, so updateStickerSelection picks its id.
     */
    class StickerClickListener implements View.OnClickListener {
        final DrawActivity activity;
        final StickerView sticker;

        StickerClickListener(final DrawActivity activity,
                             final StickerView sticker) {
            this.activity = activity;
            this.sticker = sticker;
        }

        @Override
        public void onClick(final View v) {
            activity.currentSticker = this.sticker;
            // Opacity 0.0 to 1.0 is scaled to the bar's 0 to 100, so 0.45 gives 45.
            opacitySeekBar
                    .setProgress((int) (this.sticker.getOpacity() * 100F));
            this.sticker.bringToFront();
            DrawActivity.this.updateStickerSelection();
        }
    }

    /**
     * Writes the captured bitmap to Injury/Images on external storage while a modal progress
     * dialog blocks input, then, once written, moves on to the saved-photo screen.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created and shown in onPreExecute, and dismissed in onPostExecute on both the success
         * and the failure path.
         */
        ProgressDialog progressDialog;
        Bitmap bitmap;
        /** Whether the JPEG was written. */
        boolean written;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DrawActivity.this);
            progressDialog.setMessage("Loading...");
            // Not cancelable, so back presses or outside taps cannot dismiss it while the file is
            // written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            try {
                // Files go to Injury/Images under external storage, creating the folders if they
                // are missing.
                File filePath = new File(Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "Injury" + File.separator + "Images");
                if (!filePath.exists()) filePath.mkdirs();
                // Names come from a yyyyMMdd_HHmmss timestamp, so two saves within one second get
                // the same file name and the second overwrites the first.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File imageFile = null;
                try {
                    // A null bitmap leaves written false, so onPostExecute reports a failure.
                    if (bitmap == null) {
                        Log.e("TAG", "Not Saved Image------------------------------------------------------->");
                    } else {
                        imageFile = new File(filePath, timeStamp + ".jpeg");
                        Log.e("TAG", "imageFile=>" + imageFile);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(imageFile);
                            // JPEG quality is 70 of 100. written takes the result of compress, so
                            // it stays false if opening the stream throws first.
                            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                            fos.close();
                            // Adds the new file to the media index so that gallery apps list it;
                            // both callbacks are empty.
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                        }

                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    }
                            );
                        } catch (Exception error) {
                            error.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.flush();
                                }
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nada) {
            // A failed write is told as such and the editor stays, with the work still on it.
            if (!written) {
                progressDialog.dismiss();
                Toast.makeText(DrawActivity.this, "Can not save image.", Toast.LENGTH_LONG).show();
                return;
            }
            // On success the dialog closes, and, as in the more-pics flow, the saved-photo screen
            // opens either at once or from the ad listener's dismiss or error callback.
            Toast.makeText(DrawActivity.this, "Image saved successfully",
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(nada);
            progressDialog.dismiss();
            if (!MainApplication.getInstance().showInterstitial()) {
                openSavedPhotoScreen();
            } else {
                // The listener is attached after showInterstitial returns true, and only its
                // dismiss and error callbacks move on to the saved-photo screen.
                MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        openSavedPhotoScreen();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        openSavedPhotoScreen();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        }
    }
}
