/*
 * Adds bid-aware availability and show calls to the rewarded-video contract, plus a per-network
 * eCPM lookup.
 */
package com.zenrovik.ads.internal.core;

public interface WudiBiddingRewardedVideo extends WudiRewardedVideo {

    /**
     * Returned when no eCPM value is known.
     */
    double ECPM_NOT_DEFINE = -1;

    boolean hasRewardedVideo(double bidding);

    void showRewardedVideo(double bidding);

    double getNetworkEcpm(String networkId);

}
