/*
 * Hosts an image cropper: it shows the picture at ShareState.imageUri in a CropImageView, lets the
 * user choose a crop shape or rotate it, and hands the cropped bitmap to the hosting CropActivity.
 * The image is decoded through Glide at a reduced size, both when the view is created and on
 * resume if the view holds no bitmap. Tapping Done checks storage and camera permissions, opens a
 * progress dialog and starts the crop, whose output goes to a fixed file in the cache directory. A
 * successful crop may first show a full-screen ad through MainApplication; the result is returned
 * once no ad is shown, or once the ad closes or fails. The fragment shares state with other
 * screens through static fields on ShareState, AlbumImagesActivity and PhotoPickupActivity.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.fragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valtevan.photo.effect.editor.injuryphotoeditor.AlbumImagesActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.CropActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.MainApplication;
import com.valtevan.photo.effect.editor.injuryphotoeditor.PhotoPickupActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.dialog.LayoutHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.dialog.ProgressDialogFragment;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment kept across configuration changes; its views are rebuilt each time onCreateView and
 * onViewCreated run.
 */
public class CropFragment extends Fragment {

    /**
     * The arguments Bundle stays empty, and nothing in this class reads it.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Set in bindViews, which runs from onViewCreated, so every lifecycle method that touches it
     * relies on the view already existing.
     */
    private CropImageView cropImageView;
    /**
     * These mode buttons are assigned in onCreateView, and clearButtonHighlights needs all ten to
     * be non-null.
     */
    public Button fitImageButton;
    public Button square1x1Button;
    public Button ratio3x4Button;
    public Button ratio4x3Button;
    public Button ratio9x16Button;
    public Button ratio16x9Button;
    public Button freeButton;
    public Button customButton;
    public Button circleButton;
    public Button circleSquareButton;
    private LinearLayout layoutRoot;

    /**
     * Filled by hasAllPermissions and then read by the Done handler to build the permission
     * request, so it must be refreshed just before each request.
     */
    private List<String> missingPermissions = new ArrayList<>();

    /**
     * Paints every mode button with the window background so that only the one the click handler
     * then colours with colorPrimary stands out; the Done and rotate buttons are not touched.
     */
    private void clearButtonHighlights() {
        fitImageButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        square1x1Button.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        ratio3x4Button.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        ratio4x3Button.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        ratio9x16Button.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        ratio16x9Button.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        freeButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        customButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        circleButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        circleSquareButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
    }

    //check permission
    private boolean hasAllPermissions() {
        // Emptied first so names from an earlier check are not repeated in the next request.
        missingPermissions.clear();
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), CAMERA);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // Either missing storage permission sets the label to "storage."; a missing camera
            // permission sets "camera." only when no label is set yet. For example, if all three
            // are missing the label stays "storage.". The field is static and is not reset here,
            // so a label from an earlier check carries over.
            ShareState.permissionName = "storage.";
            missingPermissions.add(WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ShareState.permissionName = "storage.";
            missingPermissions.add(READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ShareState.permissionName == null)
                ShareState.permissionName = "camera.";
            else
                ShareState.permissionName = ShareState.permissionName + "";
            missingPermissions.add(CAMERA);
        }

        // True only when all three permissions are granted.
        return missingPermissions.isEmpty();
    }

    //clear memory
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag that marks the crop screen as active.
        ShareState.cropActive = false;
        // These calls only ask the runtime to finalize and collect; it may do nothing.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the shown image while paused; onResume reloads it from ShareState.imageUri when
        // the view then reports no bitmap.
        cropImageView.setImageDrawable(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the interstitial ahead of time so the crop callback can show it after a crop.
        if ((MainApplication.getInstance() != null) && (!MainApplication.getInstance().isInterstitialLoaded())) {
            MainApplication.getInstance().loadInterstitial();
        }
        // Loads only when the view is empty, so an image already on screen and any rotation
        // applied to it are kept; without a Uri, ShareState.onImageMissing is told instead.
        if (cropImageView.getImageBitmap() == null) {
            if (ShareState.imageUri != null) {
                // The new-image flag is consumed here, but both branches issue the same request.
                if(ShareState.newImagePicked){
                    ShareState.newImagePicked=false;
                    // Both caches are skipped so the Uri is decoded afresh each time, and override
                    // asks Glide for a bitmap sized to a 300 by 300 target, which keeps the
                    // decoded image small.
                    BitmapTypeRequest<Uri> request = Glide.with(getActivity()).load(ShareState.imageUri).asBitmap();
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.skipMemoryCache(true);
                    request.override(300, 300);
                    request.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            // Glide delivers the bitmap here once decoding finishes, after
                            // onResume has returned.
                            cropImageView.setImageBitmap(bitmap);
                        }
                    });
                }else {
                    BitmapTypeRequest<Uri> request = Glide.with(getActivity()).load(ShareState.imageUri).asBitmap();
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.skipMemoryCache(true);
                    request.override(300, 300);
                    request.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            cropImageView.setImageBitmap(bitmap);
                        }
                    });
                }
            } else ShareState.onImageMissing(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Get an output file uri
    public Uri getCroppedFileUri() {
        // The name is fixed, so each crop writes over the previous output in the cache directory.
        return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
    }

    // Crop
    public void startCrop() {
        // Shown first so the save callback, which dismisses it on both success and error, has a
        // dialog to remove.
        showProgressDialog();
        // cropCallback receives the cropped bitmap, and saveCallback runs after the file at the
        // Uri is written.
        cropImageView.startCrop(getCroppedFileUri(), cropCallback, saveCallback);
    }

    //stop progress bar
    public void dismissProgressDialog() {
        // Callbacks can arrive after the fragment is detached, when there is no fragment manager
        // to use, so the method returns early then.
        if (!isAdded()) return;
        FragmentManager supportFragmentManager = getFragmentManager();
        if (supportFragmentManager == null) return;

        // The tag must match the one used in showProgressDialog; nothing happens when no dialog is
        // found.
        ProgressDialogFragment imageProgressDialogFragment = (ProgressDialogFragment) supportFragmentManager.findFragmentByTag("ProgressDialog");
        if (imageProgressDialogFragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(imageProgressDialogFragment);
            fragmentTransaction.commit();
        }
    }

    //show progress bar
    public void showProgressDialog() {
        // commit is asynchronous, so the dialog is added shortly after this returns rather than at
        // once.
        ProgressDialogFragment imageProgressDialogFragment = ProgressDialogFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(imageProgressDialogFragment, "ProgressDialog");
        fragmentTransaction.commit();
    }

    //finish crop
    private void returnResult(Bitmap cropped) {
        // Finishes the picker screens through their static references so they are not left behind
        // once the host activity closes.
        if (AlbumImagesActivity.instance != null)
            AlbumImagesActivity.instance.finish();
        if (PhotoPickupActivity.activeInstance != null)
            PhotoPickupActivity.activeInstance.finish();

        ((CropActivity) getActivity()).onBitmapCropped(cropped);
        getActivity().finish();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button bound in bindViews routes here by view id, so a new button needs both a
            // binding and a case.
            switch (v.getId()) {
                case R.id.buttonDone:
                    // The crop starts only when all permissions are held; otherwise only the
                    // missing ones are requested with code 23, and nothing here retries, so
                    // startCrop runs on a later tap once the check passes.
                    if (hasAllPermissions()) startCrop();
                    else ActivityCompat.requestPermissions(getActivity(), missingPermissions.toArray(new String[missingPermissions.size()]), 23);
                    break;
                case R.id.buttonFitImage:
                    clearButtonHighlights();
                    fitImageButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.button1_1:
                    clearButtonHighlights();
                    square1x1Button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.button3_4:
                    clearButtonHighlights();
                    ratio3x4Button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.button4_3:
                    clearButtonHighlights();
                    ratio4x3Button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.button9_16:
                    clearButtonHighlights();
                    ratio9x16Button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.button16_9:
                    clearButtonHighlights();
                    ratio16x9Button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.buttonFree:
                    clearButtonHighlights();
                    freeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;
                case R.id.buttonCustom:
                    clearButtonHighlights();
                    customButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // A 7:5 ratio, width to height; a frame 700 pixels wide is 500 pixels tall.
                    cropImageView.setCustomRatio(7, 5);
                    break;
                case R.id.buttonCircle:
                    clearButtonHighlights();
                    circleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                    break;
                case R.id.buttonShowCircleButCropAsSquare:
                    clearButtonHighlights();
                    circleSquareButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                    break;
                case R.id.buttonRotateLeft:
                    // Rotation leaves the current mode highlight unchanged; ROTATE_M90D turns the
                    // image 90 degrees the other way from ROTATE_90D.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;

            }
        }
    };

    /**
     * Used only by the loads started in onActivityResult; success and failure both remove the
     * dialog opened there.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onError() {
            dismissProgressDialog();
        }

        @Override
        public void onSuccess() {
            dismissProgressDialog();
        }
    };

    /**
     * Gets the cropped bitmap before it is saved; success is where control leaves this screen.
     */
    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onError() {
            // A failed crop is followed by no save, so the dialog opened in startCrop ends here.
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(final Bitmap bitmap) {
            // When showInterstitial returns false the result goes back at once. Otherwise the
            // bitmap is held by the listener and returned when the ad closes or reports an error,
            // so the screen waits while the ad is up.
            if (!(MainApplication.getInstance().showInterstitial())) returnResult(bitmap);
            else MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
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

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    returnResult(bitmap);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    returnResult(bitmap);
                }
            });
        }
    };

    /**
     * Removes the dialog opened in startCrop. By the time this runs, returnResult may already have
     * finished the activity, and dismissProgressDialog then returns early because the fragment is
     * no longer added.
     */
    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgressDialog();
        }

        @Override
        public void onError() {
            dismissProgressDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as missingPermissions across configuration
        // changes, while the views and cropImageView are bound again in onViewCreated.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root's layout parameters from the XML are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_main, null, false);
        // Only the mode buttons are stored here; the crop view and all click listeners are bound
        // later in bindViews.
        fitImageButton = view.findViewById(R.id.buttonFitImage);
        square1x1Button = view.findViewById(R.id.button1_1);
        ratio3x4Button = view.findViewById(R.id.button3_4);
        ratio4x3Button = view.findViewById(R.id.button4_3);
        ratio9x16Button = view.findViewById(R.id.button9_16);
        ratio16x9Button = view.findViewById(R.id.button16_9);
        freeButton = view.findViewById(R.id.buttonFree);
        customButton = view.findViewById(R.id.buttonCustom);
        circleButton = view.findViewById(R.id.buttonCircle);
        circleSquareButton = view.findViewById(R.id.buttonShowCircleButCropAsSquare);

        setupToolbar(view);
        return view;
    }

    private void setupToolbar(View view) {
        // The back text closes the activity and then sets the slide animation for that exit.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        TextView tvBack = toolbar.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }

    /**
     * All buttons share one listener, and the ids bound here must match the cases in its switch.
     */
    private void bindViews(View view) {
        cropImageView = view.findViewById(R.id.cropImageView);
        view.findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonFitImage).setOnClickListener(clickListener);
        view.findViewById(R.id.button1_1).setOnClickListener(clickListener);
        view.findViewById(R.id.button3_4).setOnClickListener(clickListener);
        view.findViewById(R.id.button4_3).setOnClickListener(clickListener);
        view.findViewById(R.id.button9_16).setOnClickListener(clickListener);
        view.findViewById(R.id.button16_9).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonFree).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonCustom).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonCircle).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(clickListener);
        layoutRoot = view.findViewById(R.id.layout_root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews because it uses layoutRoot.
        LayoutHelper.setupLayout(layoutRoot);
        // Starts the same reduced-size load as onResume. Because Glide loads asynchronously,
        // onResume can still see an empty view and issue a second request for the same Uri.
        if (cropImageView.getImageBitmap() == null) {
            if(ShareState.newImagePicked){
                ShareState.newImagePicked=false;
                BitmapTypeRequest<Uri> request = Glide.with(getActivity()).load(ShareState.imageUri).asBitmap();
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
                request.skipMemoryCache(true);
                request.override(300, 300);
                request.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        cropImageView.setImageBitmap(bitmap);
                    }
                });
            }else {
                BitmapTypeRequest<Uri> request = Glide.with(getActivity()).load(ShareState.imageUri).asBitmap();
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
                request.skipMemoryCache(true);
                request.override(300, 300);
                request.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        cropImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Each of the two request codes starts a load of the returned image behind a progress
        // dialog; for 10012 the intent first goes through Utils.ensureUriPermission. Results other
        // than OK are ignored.
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            // Load the bitmap with callback
            showProgressDialog();
            cropImageView.startLoad(result.getData(), loadCallback);
        } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            // Load the bitmap with callback
            showProgressDialog();
            cropImageView.startLoad(Utils.ensureUriPermission(getContext(), result), loadCallback);
        }
    }
}
