/*
 * Application subclass that sets up process-wide state when the app starts: multidex, a StrictMode
 * VM policy, a static self-reference, a Facebook Audience Network interstitial and the Universal
 * Image Loader disk cache. Screens reach the one instance through getInstance, which returns null
 * until onCreate has run, and they share its interstitial fields. loadInterstitial swaps in a new
 * loading ad, isInterstitialLoaded and showInterstitial act on whichever ad is current, and
 * releaseAdListener touches a screen's ad only while it is still the current one.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends MultiDexApplication {

    private static MainApplication sharedInstance;
    public com.google.android.gms.ads.InterstitialAd googleInterstitial;
    /**
     * Replaced on every loadInterstitial call, so screens compare a saved reference against it to
     * tell whether their listener is still on the current ad.
     */
    public InterstitialAd facebookInterstitial;

    public static MainApplication getInstance() {
        return sharedInstance;
    }

    public static String appId = "YOUR_APP_ID";
    public static boolean interstitialShown = false;
    public static String mediaType = "video";

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Makes classes in secondary dex files loadable, and has to happen here, before onCreate
        // or any screen code runs.
        MultiDex.install(this);
    }

    public boolean isInterstitialLoaded() {
        // A null ad throws inside the try and is reported as false, like any other exception.
        try {
            if (!facebookInterstitial.isAdLoaded() || facebookInterstitial == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    public boolean showInterstitial() {
        // Returns true only when the current ad reports loaded and show() does not throw; a null
        // ad ends in the catch and yields false.
        try {
            if (facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Detaches a closed screen's listener from the interstitial it was set on, if that ad is still
     * the app-wide one, so the ad no longer holds the screen; a newer ad keeps its own listener.
     */
    public void releaseAdListener(InterstitialAd ad) {
        if (ad != null && ad == facebookInterstitial) {
            ad.setAdListener(null);
        }
    }

    public void loadInterstitial() {

        try {
            // Every call builds a new ad object and overwrites the shared field, so a reference
            // saved before the call no longer equals it.
            facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_inter_placement));
            AdSettings.addTestDevice("5d759daab381fc498689930349584688");
            AdSettings.addTestDevice("f57104060e041141a9e96062d5e0f716");
            AdSettings.addTestDevice("8e456f716eedcdbca745939c8e002022");
            AdSettings.addTestDevice("db58f546621c85cdf8cb57e1ba3364c6");

            facebookInterstitial.loadAd();
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("onInterstitialDisplayed", "--> onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("onInterstitialDismissed", "--> onInterstitialDismissed");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("FB interstitialAd", "onError --> " + adError.getErrorMessage());
                    // Retry loading a fresh interstitial after a failure
                    loadInterstitial();

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("onAdLoaded", "--> onAdLoaded");

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("onAdClicked", "--> onAdClicked");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("onLoggingImpression", "--> onLoggingImpression");
                }
            });
        } catch (Exception ignored) {


        }

    }

    @Override
    public void onCreate() {

        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A builder with no detections enabled yields a VM policy that checks nothing, and it
        // replaces whatever VM policy was active.
        StrictMode.setVmPolicy(builder.build());
        // Assigned before any activity can start, so screens calling getInstance receive this
        // object.
        sharedInstance = this;


        AudienceNetworkAds.initialize(this);

        loadInterstitial();


        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Images written to the disk cache are limited to 480 by 800 pixels; the null argument
        // means no extra processing before saving.
        config.diskCacheExtraOptions(480, 800, null);
        // 100 * 1024 * 1024 = 104,857,600 bytes, a 100 MB cap, set alongside a cap of 100 files on
        // the next line.
        config.diskCacheSize(100 * 1024 * 1024);
        config.diskCacheFileCount(100);
        ImageLoader.getInstance().init(config.build());
    }
}
