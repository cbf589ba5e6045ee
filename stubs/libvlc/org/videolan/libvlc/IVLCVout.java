/*
 * Stand-in for libvlc's video output interface, with the members the app calls.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoView);

    void attachViews();

    void detachViews();
}
