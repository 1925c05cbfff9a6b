// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource {
    public final Uri uri;

    BaseMediaSource(Uri uri) {
        this.uri = uri;
    }
}
