/*
 * Stand-in for libvlc's MediaPlayer: a player is a renderer and is not rebuilt. It decodes and
 * renders nothing; it keeps what the calls set: the media, playing or not, the position, and
 * the time played, counted on the system clock while it plays, and whether it was released.
 */
package org.videolan.libvlc;

import android.os.SystemClock;
import android.view.SurfaceView;

public class MediaPlayer {

    private Media media;
    private float position;
    private long timePlayed;
    private long playingSince = -1;
    private boolean released;

    public MediaPlayer(LibVLC libVlc) {
    }

    /** The video output: with nothing rendered, it only takes the calls. */
    public IVLCVout getVLCVout() {
        return new IVLCVout() {
            @Override
            public void setVideoView(SurfaceView videoView) {
            }

            @Override
            public void attachViews() {
            }

            @Override
            public void detachViews() {
            }
        };
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media != null && !isPlaying()) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        timePlayed = getTime();
        playingSince = -1;
    }

    public void stop() {
        playingSince = -1;
        timePlayed = 0;
        position = 0;
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    /** The time played, in milliseconds. */
    public long getTime() {
        return isPlaying() ? timePlayed + SystemClock.uptimeMillis() - playingSince : timePlayed;
    }

    /**
     * Gives only the last value set or 0; libvlc's player reports progress as it plays.
     */
    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }
}
