/*
 * Stand-in for libvlc's LibVLC: its native core cannot load on the JVM that hosts the app here.
 * It decodes nothing; the app creates one and hands it to each Media and MediaPlayer.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }
}
