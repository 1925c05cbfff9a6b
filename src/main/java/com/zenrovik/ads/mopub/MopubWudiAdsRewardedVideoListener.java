/*
 * Forwards rewarded-video events from the Wudi listener interface to a MoPub rewarded-video
 * listener, passing WUDI_NETWORK as the string argument of each MoPub callback. Every callback
 * does nothing when the wrapped listener is null.
 */
package com.zenrovik.ads.mopub;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public class MopubWudiAdsRewardedVideoListener implements WudiRewardedVideoListener {
    /**
     * Used both as the identifier in every MoPub callback and as the reward label.
     */
    public static final String WUDI_NETWORK = "wudi_network";

    private final MoPubRewardedVideoListener mListener;

    public MopubWudiAdsRewardedVideoListener(MoPubRewardedVideoListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        if (null != mListener) {
            mListener.onRewardedVideoLoadSuccess(WUDI_NETWORK);
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        if (null != mListener) {
            mListener.onRewardedVideoStarted(WUDI_NETWORK);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion is reported to MoPub when the video is closed.
    }

    @Override
    public void onRewardedVideoClosed() {
        if (null != mListener) {
            Set<String> set = new HashSet<>();
            set.add(WUDI_NETWORK);
            // Completion and reward are sent just before close, so MoPub sees completed and then
            // closed. The set holds only the network string, and the reward is a success of amount
            // 1.
            mListener.onRewardedVideoCompleted(set,MoPubReward.success(WUDI_NETWORK, 1));
            mListener.onRewardedVideoClosed(WUDI_NETWORK);
        }
    }

    @Override
    public void onRewardedVideoClicked() {
        if (null != mListener) {
            mListener.onRewardedVideoClicked(WUDI_NETWORK);
        }
    }
}
