/*
 * Stand-in for the ads SDK's InterstitialAd, with the members the app calls.
 * No ad service is rebuilt: it takes a request and no ad comes back, so it is never loaded
 * and never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad for the request: none comes back. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Sets the listener; with no ad coming back it is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Whether an ad has loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
