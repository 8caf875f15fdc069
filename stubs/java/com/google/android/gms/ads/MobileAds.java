package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The SDK's start-up: there is no ads service here to start, so it keeps the app id only.
 */
public class MobileAds {
    public static String applicationId;

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
