// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
