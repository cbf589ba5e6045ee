/*
 * Stand-in for the ads SDK's banner view, with the members the app calls.
 * No ad service is rebuilt: it takes a request and no ad comes back, so it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad for the request: none comes back. */
    public void loadAd(AdRequest adRequest) {
    }
}
