/*
 * Shows the images of one album in a three-column grid, with Unity Ads on start, a Facebook
 * banner, and an app-wide Facebook interstitial that is offered through an animated button.
 * onCreate builds the screen only when ShareState.ensureStoragePermission returns true. It then
 * sets up the toolbar, publishes the static instance, fills the grid from the "image_list" extra
 * and starts the interstitial cycle. loadInterstitialAd, the button's click handler and the ad
 * listeners hand control to one another, and the static canLoadAd flag tells onResume whether
 * another load may start. onDestroy detaches this screen's listener from the shared interstitial
 * through MainApplication.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.adapter.CropAdapter;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class AlbumImagesActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only after permission passes, so a refused start leaves whatever value
     * it held before.
     */
    public static AlbumImagesActivity instance;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CropAdapter adapter;
    /**
     * The animated button that offers the interstitial. It stays hidden until loadInterstitialAd
     * or onAdLoaded finds an ad ready, and a click or most listener callbacks hide it again.
     */
    public static ImageView moreAppView;
    /**
     * Plays a burst animation from its own background while a show is starting. Most listener
     * callbacks hide it again.
     */
    public static ImageView blastView;
    /**
     * Cleared while a load or show is pending and set again when an ad is dismissed or a load or
     * show fails, so onResume does not start a second load.
     */
    public static Boolean canLoadAd = true;
    private AdView bannerAd;
    /** The app-wide interstitial that this screen's ad listener was set on. */
    private InterstitialAd adWithListener;

    /**
     * Shows the Unity placement only if it has already finished loading. Otherwise it does
     * nothing, and no retry is scheduled here.
     */
    private void showUnityAd() {

        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(this, MainApplication.mediaType);
        }
    }

    private void initViews() {

        // Initializing Views
        recyclerView = findViewById(R.id.rcv_album_images);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // A missing extra yields null, which is handed to CropAdapter as it is.
        ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("image_list");
        adapter = new CropAdapter(this, imagePaths);
        recyclerView.setAdapter(adapter);

        moreAppView = findViewById(R.id.iv_more_app);
        blastView = findViewById(R.id.iv_blast);

        moreAppView.setVisibility(View.GONE);

        // The animation list must be set as the background before the cast below. It starts
        // playing while the view is still hidden, so it is already running when the button
        // appears.
        moreAppView.setBackgroundResource(R.drawable.animation_list_filling);
        AnimationDrawable frameAnimation = (AnimationDrawable) moreAppView.getBackground();
        frameAnimation.start();

        // moreAppView must already be found and animated here, because loadInterstitialAd may make
        // it visible at once.
        loadInterstitialAd();

        moreAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops onResume from starting a load while this show is in progress.
                canLoadAd = false;
                moreAppView.setVisibility(View.GONE);
                blastView.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable) blastView.getBackground();
                frameAnimation.start();

                // Only when showInterstitial returns true does this screen's listener replace the
                // one on the shared interstitial, and adWithListener records which instance
                // received it.
                if (MainApplication.getInstance().showInterstitial()) {
                    adWithListener = MainApplication.getInstance().facebookInterstitial;
                    MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            blastView.setVisibility(View.GONE);
                            moreAppView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            blastView.setVisibility(View.GONE);
                            moreAppView.setVisibility(View.GONE);
                            moreAppView.setBackgroundResource(R.drawable.animation_list_filling);
                            AnimationDrawable frameAnimation = (AnimationDrawable) moreAppView.getBackground();
                            frameAnimation.start();
                            loadInterstitialAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            blastView.setVisibility(View.GONE);
                            moreAppView.setVisibility(View.GONE);
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            blastView.setVisibility(View.GONE);
                            moreAppView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            blastView.setVisibility(View.GONE);
                            moreAppView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                } else {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                    // Nothing is on screen, so the next resume may load again.
                    canLoadAd = true;
                }
            }
        });
    }

    /**
     * If the shared Facebook interstitial already holds an ad, this only reveals the button.
     * Otherwise it discards both shared interstitials, asks MainApplication for new ones and
     * listens to the new Facebook one. canLoadAd is cleared first in both branches, so onResume
     * will not call again until a callback sets it.
     */
    private void loadInterstitialAd() {

        canLoadAd = false;
        if (MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            moreAppView.setVisibility(View.VISIBLE);
        } else {
            // The old listener is removed before the reference is dropped, so the discarded ad no
            // longer calls back into this screen.
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().googleInterstitial = null;
            // setAdListener is called on facebookInterstitial straight after this, so
            // loadInterstitial must leave a new non-null instance in that field.
            MainApplication.getInstance().loadInterstitial();

            adWithListener = MainApplication.getInstance().facebookInterstitial;
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                    canLoadAd = true;
                    // Dismissal starts the next load at once, through the branch that checks for a
                    // ready ad.
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                    // A failed load is retried on the next resume, not at once, so a lasting
                    // failure does not turn into a stream of requests.
                    canLoadAd = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Stays cleared while a ready ad is offered, so onResume does not start
                    // another load over it.
                    canLoadAd = false;
                    moreAppView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    /**
     * Takes the title from the "album_name" extra and wires the back icon. If there are no extras,
     * getExtras returns null, and the resulting exception is only printed, so the rest of the
     * toolbar setup is skipped.
     */
    private void setupToolbar(){

        try {
            String title = getIntent().getExtras().getString("album_name");
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView tvTitle = findViewById(R.id.tv_album_title);
            tvTitle.setText(title);

            ImageView ivBack = findViewById(R.id.iv_back);
            setSupportActionBar(toolbar);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If ensureStoragePermission refuses, no layout or views are set. Later callbacks such as onResume must
        // not touch the views in that case.
        if (ShareState.ensureStoragePermission(this)) {
            setContentView(R.layout.activity_albumimages);
            FirebaseAnalytics.getInstance(AlbumImagesActivity.this);

            UnityAds.initialize(AlbumImagesActivity.this, MainApplication.appId, MainApplication.interstitialShown);
            // Every callback of this listener is empty, so Unity events cause no change on this
            // screen.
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

            // When Unity is initialised, the placement is loaded and a show is tried 100 ms later.
            // Otherwise only the load is repeated after 100 ms, and no delayed show is made.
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
            // Does nothing unless the placement is already ready.
            showUnityAd();

            setupToolbar();
            instance = this;
            initViews();

            // The banner is created last. Its non-null value therefore tells onResume and
            // onDestroy that the full setup ran.
            bannerAd = new AdView(this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
            adContainer.addView(bannerAd);

            bannerAd.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adWithListener is still null here if permission was refused or no listener was ever
        // attached.
        MainApplication.getInstance().releaseAdListener(adWithListener);
        // Clears the shared flag that onResume tests, so a screen resumed later may load ads
        // again.
        ShareState.adReloadBlocked = false;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        // The banner exists only if ensureStoragePermission passed in onCreate, so it is checked for null.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ShareState.adReloadBlocked) {
            ShareState.adReloadBlocked = false;
            // bannerAd is set only when onCreate set up the views that the load touches.
            if (canLoadAd && bannerAd != null) {
                loadInterstitialAd();
            }
        }
    }

}
