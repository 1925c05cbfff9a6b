// Stand-in for ExoPlayer 2.10 (not served; a renderer): only what BasePlayerActivity calls.
// A FrameLayout that the layout holds; it draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike ExoPlayer's PlayerView, which shows or hides its playback controls.
     */
    public void setUseController(boolean useController) {
    }

    public void setPlayer(Player player) {
    }
}
