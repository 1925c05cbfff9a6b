// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
