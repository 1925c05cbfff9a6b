// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource {
    private ExtractorMediaSource() {
    }

    public static final class Factory extends ProgressiveMediaSource.Factory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            super(dataSourceFactory);
        }
    }
}
