package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The ad listener.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
