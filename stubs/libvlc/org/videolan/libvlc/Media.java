/*
 * Stand-in for libvlc's Media: it keeps the Uri it was made for and decodes nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
