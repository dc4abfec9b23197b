/*
 * Hosts the cropping fragment together with Unity Ads and a Facebook banner, handles the answer to
 * the storage permission request, and receives the cropped result. onCreate adds CropFragment only
 * on a fresh start. onBitmapCropped stores the bitmap in ShareState and then either opens
 * DrawActivity, when the "SPLASH_GALLERY_FLAG" preference reads "true", or just closes.
 * onRequestPermissionsResult asks again for denied permissions that still allow a rationale. For
 * permissions set to never ask again, it offers a dialog that leads to the app's settings page.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.fragment.CropFragment;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class CropActivity extends AppCompatActivity {
       /**
        * Prevents a second settings dialog from stacking on an open one. Either button of the
        * dialog resets it.
        */
       boolean permissionDialogShown = false;
    private AdView bannerAd;


    /**
     * Shows the placement only if it is already loaded. Otherwise nothing happens.
     */
    private void showUnityAd() {

        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(this, MainApplication.mediaType);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before addCropFragment, because the transaction targets
        // R.id.container inside it.
        setContentView(R.layout.activity_crop);
        FirebaseAnalytics.getInstance(CropActivity.this);

        addCropFragment(savedInstanceState);

        UnityAds.initialize(CropActivity.this, MainApplication.appId, MainApplication.interstitialShown);
        // All callbacks are empty, so Unity events do not affect this screen.
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        });

        // When Unity is initialised, the placement is loaded and a show follows 100 ms later.
        // Otherwise only a load is made after 100 ms.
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

        // The banner is placed in fl_adplaceholder and destroyed again in onDestroy.
        bannerAd = new AdView(this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
        adContainer.addView(bannerAd);

        bannerAd.loadAd();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty permissions array arrives when the request was interrupted, and it is ignored.
        if (permissions.length == 0)
            return;
        // Starts true and becomes false at the first result that is not granted. An empty
        // grantResults array leaves it true, so that case is handled as all granted.
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    ;
                    break;
                }
            }
        }
        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                // A denied permission that can still show a rationale triggers a fresh request for
                // both storage permissions with request code 1, once for each such permission in
                // the loop.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    Log.e("denied", permission);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    // No rationale together with not granted is taken to mean never ask again,
                    // which is the only case that leads to the settings dialog.
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", "permission ====>" + permission);
                    } else {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        somePermissionsForeverDenied = true;
                    }
                }
            }
            if (somePermissionsForeverDenied) {
                if (!permissionDialogShown) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permissions Required");
                    alertDialogBuilder
                            .setMessage("please allow permission for " + ShareState.permissionName)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    permissionDialogShown = false;
                                    // Opens this app's system details page, where the permission
                                    // can be granted by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    permissionDialogShown = false;
                                    return;
                                }
                            });
                    // The dialog cannot be cancelled, so one of its two buttons must close it and
                    // reset permissionDialogShown.
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    permissionDialogShown = true;
                }
            }
        } else if (requestCode == 1) {
            // Reached only when every result was granted and the request code is 1. It only logs.
            Log.e("TAG", "Permission Allowed" );

        }

    }

    private void addCropFragment(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, CropFragment.newInstance());
            transaction.commit();
        }
    }

    /**
     * A null bitmap is ignored, and the screen stays open. Otherwise the bitmap is left in
     * ShareState.resultBitmap for the next screen to read.
     */
    public void onBitmapCropped(Bitmap croppedBitmap) {
        if (croppedBitmap != null) {
            ShareState.resultBitmap = croppedBitmap;
            // The flag is reset to "false" before DrawActivity starts, so only the first crop
            // after it was set opens the editor, and later crops just close. equals is called on
            // the stored value, so getString must not return null here.
            if (PrefsHelper.getString(this, "SPLASH_GALLERY_FLAG").equals("true")) {
                ShareState.fromCamera = false;
                PrefsHelper.putString(this, "SPLASH_GALLERY_FLAG", "false");
                ShareState.fromGallery = true;
                startActivity(new Intent(this, DrawActivity.class));
                finish();
            } else
                finish();

        }
    }
}
