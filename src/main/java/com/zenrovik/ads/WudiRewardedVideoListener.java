/*
 * Callbacks an app registers to hear of rewarded-video loading, start, clicks, completion and
 * closing.
 */
package com.zenrovik.ads;

public interface WudiRewardedVideoListener {
    void onRewardedVideoStarted();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoClicked();

    void onRewardedVideoLoadSuccess();
}
