/*
 * Stand-in for the ads SDK's AdListener, with the member the app overrides.
 * No ad service is rebuilt: nothing here fetches or shows an ad, so no listener is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded; the stand-in never loads one. */
    public void onAdLoaded() {
    }
}
