/*
 * Runs the main menu: camera, gallery, albums and more tiles, plus Unity ads, a Facebook native ad
 * and a linked ad image. A tile click sets the message for a possible settings dialog and calls
 * that tile's opener. Each opener asks for its permission with request code 1 (camera), 2
 * (gallery) or 3 (albums). When the permission is already held, the opener disables its tile and
 * launches the next screen. onRequestPermissionsResult maps the same codes back to the openers
 * after a grant, onPause re-enables the tiles, and onActivityResult hands a picked image to
 * CropActivity through ShareState.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class Splash_MenuActivity extends AppCompatActivity
        implements View.OnClickListener {

    private static final String logTag = Splash_MenuActivity.class.getSimpleName();
    private RelativeLayout cameraLayout, galleryLayout, albumsLayout, moreLayout;
    /**
     * permissionDialogShown is true while the settings dialog from onRequestPermissionsResult is
     * open; every opener returns without acting while it is set, and only the dialog's two buttons
     * clear it.
     */
    private boolean cameraPermissionPending = false, galleryPermissionPending = false,
            albumsPermissionPending = false, permissionDialogShown = false;
    private ImageView adImage;
    private NativeAd nativeAd;
    private NativeAdLayout  nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Shown as the settings dialog's message; onClick overwrites it before each opener runs, so
     * the dialog names the permission that tile asked for.
     */
    private String permissionMessage = "please allow permission for storage";

    private void pickFromGallery() {
        // method for opening gallery and choosing photos
        try {
            // Does nothing while the settings dialog is open; if storage is not held,
            // requestStoragePermission starts a request with code 2, and this method is called
            // again from onRequestPermissionsResult once it is granted.
            if(!permissionDialogShown) {
                if (requestStoragePermission(2)) {
                    if (!galleryPermissionPending) {
                        // Marks the picker as entered from this menu, the same two markers
                        // onActivityResult sets for the camera route.
                        ShareState.isFromSplash = true;
                        PrefsHelper.putString
                                (Splash_MenuActivity.this, "SPLASH_GALLERY_FLAG", "true");
                        // Disabling the tile stops a second tap from starting a second picker;
                        // onPause turns it back on when the user leaves.
                        galleryLayout.setEnabled(false);
                        Intent intent = new Intent(Splash_MenuActivity.this, PhotoPickupActivity.class);
                        intent.putExtra("first_time", "true");
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the storage check passes; otherwise it starts the system request, using id
     * as the request code, and returns false. The request is made only when both write and read
     * are refused, so holding either one counts as granted here.
     */
    private boolean requestStoragePermission(int id) {

        if (ContextCompat.checkSelfPermission(Splash_MenuActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(Splash_MenuActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Splash_MenuActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, id);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern for the camera: returns true when CAMERA is held; otherwise it sends a request
     * with code id (1 from openImagePicker) and returns false.
     */
    private boolean requestCameraPermission(int id) {
        if (ContextCompat.checkSelfPermission(Splash_MenuActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Splash_MenuActivity.this,
                    new String[]{Manifest.permission.CAMERA}, id);

            return false;
        } else {
            return true;
        }
    }
    /**
     * Shows the Unity placement named by MainApplication.mediaType only if it reports ready;
     * otherwise the call does nothing and schedules no retry.
     */
    private void showUnityAd(){
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(Splash_MenuActivity.this,MainApplication.mediaType);
        }

    }
    private void openMyPhotos() {
        // method for opening albums
        try {
            // Same guard and request flow as pickFromGallery, with request code 3, so a grant
            // reopens this method.
            if(!permissionDialogShown) {
                if (requestStoragePermission(3)) {
                    if (!albumsPermissionPending) {
                        // The tile stays disabled until onPause, and MY_PHOTO_FLAG is recorded
                        // before MyPhotosActivity opens.
                        albumsLayout.setEnabled(false);
                        PrefsHelper.putString(Splash_MenuActivity.this, "MY_PHOTO_FLAG", "true");
                        startActivity(new Intent(Splash_MenuActivity.this, MyPhotosActivity.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds the four tiles, all routed to onClick, and the ad image. It is called at the end of
     * onCreate, so the tile fields are set before onPause uses them.
     */
    private void initViews() {
        cameraLayout = findViewById(R.id.splash_camera);
        galleryLayout = findViewById(R.id.splash_gallery);
        albumsLayout = findViewById(R.id.splash_albums);
        moreLayout = findViewById(R.id.splash_more);

        adImage = findViewById(R.id.iv_ntvads);
            // Glide fetches AppConfig.adImageUrl scaled to a 300 by 300 target; tapping the image
            // opens AppConfig.adLinkUrl in its own task, in whatever app handles ACTION_VIEW for
            // that URI.
            DrawableTypeRequest<String> glideRequest = Glide.with(this).load
                    (AppConfig.adImageUrl);
            glideRequest.override(300, 300);
            glideRequest.into(adImage);


            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adLinkUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        albumsLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    private void loadFacebookAd() {
        // Creates a native ad from the resource id and starts loading it; on success the listener
        // fills the layout through populateNativeAd, and on failure nothing is shown.
        nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Ignores a callback for any ad other than the one held in the field, so only the
                // current ad is bound to the views.
                if(nativeAd==null||nativeAd!=ad){

                    return;
                }
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the title and
        // full-screen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu_splash); // set main layout file
        FirebaseAnalytics.getInstance(this);
        UnityAds.initialize(this, MainApplication.appId, MainApplication.interstitialShown);
        // Every callback of this listener is empty, so Unity readiness, start, finish and errors
        // trigger no action in this activity.
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String mediaType) {

            }

            @Override
            public void onUnityAdsStart(String mediaType) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        });

        // When Unity is already initialized, the placement is loaded and a show attempt follows
        // 100 ms later; otherwise only a load is posted for 100 ms later. The load and show right
        // after this block run in both cases, and showUnityAd shows nothing if the placement is
        // not ready yet.
        if (UnityAds.isInitialized()) {
            //if unityads are initialized add delay and show ad
            UnityAds.load(MainApplication.mediaType);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUnityAd();
                }
            }, 100);
        } else {
            //If Unityads are not Initialized then just load Unityads
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityAds.load(MainApplication.mediaType);
                }
            }, 100);
        }
        UnityAds.load(MainApplication.mediaType);
        showUnityAd();

        loadFacebookAd();

        // Screen size in pixels is read once here and kept both in AppConfig's static fields and
        // in preferences under screen_height and screen_width.
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        AppConfig.screenHeight = display.getHeight();  // deprecated
        AppConfig.screenWidth = display.getWidth();  // deprecated

        // Each time the menu is created, showface is reset to false and any stored
        // background_image is removed.
        PrefsHelper.putString(Splash_MenuActivity.this, "showface", "false");
        PrefsHelper.remove(Splash_MenuActivity.this, "background_image");
        PrefsHelper.putInt(Splash_MenuActivity.this, "screen_height", AppConfig.screenHeight);
        PrefsHelper.putInt(Splash_MenuActivity.this, "screen_width", AppConfig.screenWidth);
        initViews(); // find view by id and setting click listeners

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-enables the tiles that the openers disable before launching, so they respond again
        // when the user comes back.
        galleryLayout.setEnabled(true);
        albumsLayout.setEnabled(true);
        cameraLayout.setEnabled(true);

    }



    @Override
    public void onRequestPermissionsResult(int id, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty permissions array means the request was interrupted, so nothing is dispatched.
        if (permissions.length == 0) {
            return;
        }
        // Starts as true, so an empty grantResults also counts as granted and reaches the opener,
        // which checks the permission again itself.
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        if (!allPermissionsGranted) {
            // For each refused permission: if the system would still show a rationale, the same
            // request is sent again under the same code. If the permission is granted, it is only
            // logged. Otherwise it was refused with "don't ask again", which flags the settings
            // dialog. For example, gallery code 2 with both refused but not blocked re-requests
            // both under code 2.
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, permission)) {
                    //denied
                    Log.e("denied", permission);
                    if (id == 1) {
                        ActivityCompat.requestPermissions(Splash_MenuActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 1);

                    } else if (id == 2) {
                        ActivityCompat.requestPermissions(Splash_MenuActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else if (id == 3) {
                        ActivityCompat.requestPermissions(Splash_MenuActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission
                            (this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", permission);
                    } else {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        somePermissionsForeverDenied = true;
                    }
                }
            }
            // Only one dialog is opened at a time: Ok opens this app's system settings page and
            // Cancel only clears the flag. setCancelable(false) stops back or outside taps from
            // closing it without clearing permissionDialogShown.
            if (somePermissionsForeverDenied && !permissionDialogShown) {
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle
                        ("Permissions Required");
                alertDialogBuilder.setMessage
                        (permissionMessage)
                        .setPositiveButton("Ok", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        permissionDialogShown = false;
                                        final Intent intent = new
                                                Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("Cancel", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        permissionDialogShown = false;
                                    }
                                });
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Set after show, so the openers stay blocked until one of the buttons is pressed.
                permissionDialogShown = true;
            }
        } else {
            // On a full grant the request code selects the opener to rerun: 1 camera, 2 gallery, 3
            // albums; any other code does nothing.
            switch (id) {
                case 1:
                    //camera permission
                    openImagePicker();
                    break;
                case 2:
                    pickFromGallery();
                    break;
                case 3:
                    openMyPhotos();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preloads the app-wide interstitial when none is ready, so onBackPressed has one to show.
        if(!MainApplication.getInstance().isInterstitialLoaded())MainApplication.getInstance().loadInterstitial();
    }

    private void populateNativeAd(NativeAd nativeAdFB) {
        // Binds a loaded Facebook native ad to a freshly inflated fb_native_layout; unregisterView
        // releases any earlier binding of the same ad before it is registered again below.
        nativeAdFB.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer  = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
         nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

// Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAdFB, nativeAdContainer);
        // Clearing first keeps a single AdOptionsView in the choices container even if this method
        // runs again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

// Set the Text.
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon) ;
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAdFB.getAdvertiserName());
        nativeAdBody.setText(nativeAdFB.getAdBodyText());
        nativeAdSocialContext.setText(nativeAdFB.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAdFB.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAdFB.getAdCallToAction());
        sponsoredLabel.setText(nativeAdFB.getSponsoredTranslation());

// Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as clickable; the media and
        // icon views are passed separately to registerViewForInteraction.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

// Register the Title and CTA button to listen for clicks.
        nativeAdFB.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    //opens the image picker once camera permission is granted
    private void openImagePicker() {

        try {
            // Same guard as the other openers, with request code 1; when the camera is allowed,
            // the tile is disabled before c.d.a.a_2.a is called with the prompt text.
            if(!permissionDialogShown) {
                if (requestCameraPermission(1)) {
                    if (!cameraPermissionPending) {
                        cameraLayout.setEnabled(false);
                        c.d.a.a_2.a(this, "Select your image:");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "resultCode :" + resultCode);
        // Only RESULT_OK is handled: the request code, result code and data go to c.d.a.a_2.a, and
        // a null URI leaves the menu as it is.
        if (resultCode == RESULT_OK) {

            Uri uri = c.d.a.a_2.a(this, requestCode, resultCode, data);
            Log.e("TAG", "Camera uri==>" + uri);

            if (uri != null) {
                // The URI goes into the shared ShareState.imageUri, with the same isFromSplash
                // flag and SPLASH_GALLERY_FLAG the gallery route sets, before CropActivity starts.
                ShareState.imageUri = null;
                ShareState.isFromSplash = true;
                PrefsHelper.putString
                        (Splash_MenuActivity.this, "SPLASH_GALLERY_FLAG", "true");
                ShareState.imageUri = uri;
                startActivity(new Intent(Splash_MenuActivity.this, CropActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When showInterstitial returns false the activity finishes at once; otherwise a listener
        // on MainApplication's Facebook interstitial finishes it after the ad is dismissed or
        // fails to show.
        if(!MainApplication.getInstance().showInterstitial())finish();
        else{
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    finish();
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

    @Override
    public void onClick(View v) {
        // Tiles are matched by reference to the fields bound in initViews. Each permission tile
        // sets permissionMessage first, so a settings dialog raised by the coming permission
        // result names the right permission.
        if (v == cameraLayout) {
            permissionMessage = "please allow permission for camera.";
            openImagePicker();
        } else if (v == galleryLayout) {
            permissionMessage = "please allow permission for storage.";
            pickFromGallery();
        } else if (v == albumsLayout) {
            permissionMessage = "please allow permission for storage.";
            openMyPhotos();
        } else if (v == moreLayout) {
            // The more tile opens a store developer page through ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(intent);
        }
    }
}
