package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's full-screen ad, which is not served here. A request is logged under
 * the tag "Ads" and no ad is loaded, so isLoaded stays false and the listener is never called.
 */
public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        // No ad ever loads, so the listener is never called.
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Interstitial ad requested for " + adUnitId + "; the stand-in loads no ad");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
