// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.BaseMediaSource;

public interface ExoPlayer extends Player {
    void prepare(BaseMediaSource mediaSource);
}
