// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ProgressiveMediaSource extends BaseMediaSource {
    ProgressiveMediaSource(Uri uri) {
        super(uri);
    }

    public static class Factory {
        /**
         * The factory is ignored; ExoPlayer reads media through it.
         */
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
