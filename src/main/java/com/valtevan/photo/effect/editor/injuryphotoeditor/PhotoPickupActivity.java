/*
 * Hosts a PhotoAlbumFragment and runs the app-wide interstitial through a "more app" button in the
 * toolbar. setupToolbar binds the static buttons, starts the filling animation and calls
 * loadInterstitialAd, which either shows the button for an ad that is already loaded or requests a
 * new ad and sets a listener on it. Tapping the button plays the blast animation and asks
 * MainApplication to show the ad. Listeners on the shared ad keep the two buttons' visibility and
 * showAdOnResume in step. onResume requests again when showAdOnResume allows it, and onDestroy
 * hands the ad it set a listener on to releaseAdListener.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.fragment.PhotoAlbumFragment;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class PhotoPickupActivity extends AppCompatActivity {
    private TextView titleText;
    /**
     * Static, so these point at the views of whichever instance last ran setupToolbar; the ad
     * listeners change their visibility through these fields.
     */
    public static ImageView moreAppButton;
    public static ImageView blastButton;
    /**
     * Gates the interstitial reload in onResume. It is false while an ad is loaded, requested or
     * being shown, and set back to true after a dismissal or a failed load or show.
     */
    public static Boolean showAdOnResume = true;
    /**
     * Static; set in both initViews and onCreate to the latest instance.
     */
    public static PhotoPickupActivity activeInstance;
    private AdView adView;
    /** The app-wide interstitial that this screen's ad listener was set on. */
    private InterstitialAd adWithListener;
    private void showUnityAd() {
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(PhotoPickupActivity.this, MainApplication.mediaType);
        }
    }
    private void initViews() {
        activeInstance = this;
    }

    /**
     * Each replace swaps out the container's previous fragment, so one PhotoAlbumFragment remains
     * after both calls.
     */
    private void loadFragments() {
        showFragment(PhotoAlbumFragment.newInstance());
        showFragment(PhotoAlbumFragment.newInstance());
    }

    private void loadInterstitialAd() {

        // Cleared first so onResume does not start a second request while this one is pending.
        showAdOnResume = false;
        if (MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {

            // An ad that is already loaded is kept and only the button is revealed; no listener is
            // set in this branch.
            moreAppButton.setVisibility(View.VISIBLE);
        } else {

            // Detaches the listener before the old instances are dropped, so callbacks from the
            // discarded ad no longer act on this screen.
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().googleInterstitial = null;
            MainApplication.getInstance().loadInterstitial();

            // The following setAdListener call relies on loadInterstitial having assigned a new
            // facebookInterstitial.
            adWithListener = MainApplication.getInstance().facebookInterstitial;
            // While this listener is set, the button appears only after onAdLoaded and hides again
            // on display, click or error.
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                    blastButton.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    blastButton.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    showAdOnResume = true;
                    // A dismissal re-enters this method, so a fresh ad is requested after every
                    // show.
                    loadInterstitialAd();


                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    blastButton.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    // A failed load is retried on the next resume, not at once, so a lasting
                    // failure does not turn into a stream of requests.
                    showAdOnResume = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Kept false so onResume does not throw away an ad that is ready to show.
                    showAdOnResume = false;
                    moreAppButton.setVisibility(View.VISIBLE);


                }

                @Override
                public void onAdClicked(Ad ad) {
                    blastButton.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);


                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    /**
     * Must run after setContentView, since it looks up the toolbar and both buttons; it also
     * starts the first ad request.
     */
    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        titleText = myToolbar.findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.Photo));
        moreAppButton = findViewById(R.id.iv_more_app);
        blastButton = findViewById(R.id.iv_blast);
        moreAppButton.setVisibility(View.GONE);
        // The background is set to the animation list first so the cast to AnimationDrawable below
        // holds.
        moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
        AnimationDrawable moreApp = (AnimationDrawable) moreAppButton.getBackground();
        moreApp.start();
        loadInterstitialAd();
        moreAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdOnResume = false;
                moreAppButton.setVisibility(View.GONE);
                blastButton.setVisibility(View.VISIBLE);
                // The cast requires blastButton's background to be an AnimationDrawable, which the
                // layout must supply; any other background would throw ClassCastException.
                AnimationDrawable blast = (AnimationDrawable) blastButton.getBackground();
                blast.start();
                if (!MainApplication.getInstance().showInterstitial()) {
                    blastButton.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    // Nothing is on screen, so the next resume may load again.
                    showAdOnResume = true;
                } else {

                    adWithListener = MainApplication.getInstance().facebookInterstitial;
                    // Replaces the loading listener on the ad now being shown; unlike that
                    // listener, this one reloads at once on an error as well as after a dismissal.
                    MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            blastButton.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            blastButton.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                            // Restarts the filling animation so the button is ready to show again
                            // when the next ad loads.
                            moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
                            AnimationDrawable moreApp = (AnimationDrawable) moreAppButton.getBackground();
                            moreApp.start();
                            loadInterstitialAd();


                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            blastButton.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            blastButton.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            blastButton.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);

                        }


                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });


                }

            }
        });
        setSupportActionBar(myToolbar);
    }

    @Override
    public void onBackPressed() {
        // The exit transition is applied after super.onBackPressed and before finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();

    }
    /**
     * Goes through onBackPressed so this path gets the same exit animation as the back key.
     */
    public void onCloseFace(View v) {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, toolbar, ads and fragment are set up only when this returns true; otherwise
        // adView stays null and onResume skips the ad reload.
        if (ShareState.ensureStoragePermission(PhotoPickupActivity.this)) {
            setContentView(R.layout.activity_photo_pickup);
            FirebaseAnalytics.getInstance(PhotoPickupActivity.this);
            // Runs before the Unity and banner setup, so the interstitial request starts first.
            setupToolbar();
            activeInstance = this;
            UnityAds.initialize(this, MainApplication.appId, MainApplication.interstitialShown);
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
            adView = new AdView(PhotoPickupActivity.this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
            adContainer.addView(adView);
            adView.loadAd();
            initViews();
            loadFragments();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adWithListener is null when this screen never set a listener on the ad.
        MainApplication.getInstance().releaseAdListener(adWithListener);
        ShareState.active = false;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Ads are reloaded only while ShareState.active is false.
        if (!ShareState.active) {
            ShareState.active = false;
            // adView is set only when onCreate set up the views that the load touches.
            if (showAdOnResume && adView != null) {
                loadInterstitialAd();
            }
        }
    }
    private void showFragment(Fragment f) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.simpleFrameLayout, f);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

}
