/*
 * Creates one LibVLC when the application starts and shares it statically; getLibVlc returns null
 * until that onCreate has run.
 */
package com.bravovo.primaiptvpro.app;

import android.app.Application;

import org.videolan.libvlc.LibVLC;

public class AppContextHolder extends Application {

    private static LibVLC libVlc;

    @Override
    public void onCreate() {
        super.onCreate();
        libVlc = new LibVLC(this);
    }

    public static LibVLC getLibVlc() {
        return libVlc;
    }
}
