package com.google.android.gms.ads;


/**
 * Stand-in for the Google Mobile Ads interstitial, which is not served: the app only holds the type.
 */
public class InterstitialAd {
}
