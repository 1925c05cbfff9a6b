/*
 * Contract for rewarded video: initialise, check availability, show, and register listeners.
 * Factory.create returns the shared RewardedVideoManager instance, typed as the bidding extension.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiRewardedVideoListener;

public interface WudiRewardedVideo {

    class Factory {

        /**
         * Each call returns the same singleton; it does not create a new instance.
         */
        public static WudiBiddingRewardedVideo create() {
            return RewardedVideoManager.getInstance();
        }
    }

    void init(Context context, SdkInitializedListener listener);

    boolean hasRewardedVideo();

    void showRewardedVideo();

    void addRewardedVideoListener(WudiRewardedVideoListener listener);

    void removeRewardedVideoListener(WudiRewardedVideoListener listener);
}
