// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f);

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
