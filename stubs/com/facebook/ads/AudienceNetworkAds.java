package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK, whose served build keeps its code in a dex
 * that the JVM cannot load: no ad ever loads and no listener is ever called.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
