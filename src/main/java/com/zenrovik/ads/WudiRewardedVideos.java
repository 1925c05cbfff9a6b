/*
 * Static facade over the rewarded video held by WudiAd. Each method fetches that instance and,
 * when it is null, does nothing or returns false or -1. The ecpm overloads use the bidding methods
 * when the instance is a WudiBiddingRewardedVideo. Otherwise they fall back to the plain check or
 * show and ignore the threshold.
 */
package com.zenrovik.ads;

import com.zenrovik.ads.internal.core.WudiBiddingRewardedVideo;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

public class WudiRewardedVideos {

    /**
     * 添加listeners, see {@link WudiRewardedVideoListener}
     *
     * @param listener listener
     */
    public static void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        // A listener passed while no instance exists is dropped without any error.
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.addRewardedVideoListener(listener);
        }
    }

    /***
     * 返回当前是否有可以播放的激励视频
     *
     * @return 如果有可播放视频, 返回true; 否则false
     */
    public static boolean hasRewardedVideo() {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        return wudiRewardedVideo != null && wudiRewardedVideo.hasRewardedVideo();
    }

    /***
     * 展示激励视频
     */
    public static void showRewardedVideo() {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.showRewardedVideo();
        }
    }

    /**
     * 返回当前是否有满足最低ecpm要求的可以播放的激励视频
     *
     * @param ecpm 最低要求
     */
    public static boolean hasRewardedVideo(double ecpm) {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        if (wudiRewardedVideo != null) {
            if (wudiRewardedVideo instanceof WudiBiddingRewardedVideo) {
                return ((WudiBiddingRewardedVideo) wudiRewardedVideo).hasRewardedVideo(ecpm);
            } else {
                return wudiRewardedVideo.hasRewardedVideo();
            }
        }

        return false;
    }

    /**
     * 展示满足最低ecpm要求的激励视频，不支持bidding时直接展示激励视频
     *
     * @param ecpm 最低要求
     */
    public static void showRewardedVideo(double ecpm) {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        if (wudiRewardedVideo != null) {
            if (wudiRewardedVideo instanceof WudiBiddingRewardedVideo) {
                ((WudiBiddingRewardedVideo) wudiRewardedVideo).showRewardedVideo(ecpm);
            } else {
                wudiRewardedVideo.showRewardedVideo();
            }
        }
    }

    /**
     * 获取指定渠道的bidding ecpm, 不支持bidding时返回 -1
     *
     * @param network 广告渠道
     * @return 指定渠道的ecpm
     */
    public static double getNetworkEcpm(String network) {
        WudiRewardedVideo wudiRewardedVideo = WudiAd.getRewardedVideo();
        // The instanceof test alone already fails for null. Any non-bidding instance falls through
        // to the -1 result.
        if (wudiRewardedVideo != null && wudiRewardedVideo instanceof WudiBiddingRewardedVideo) {
            return ((WudiBiddingRewardedVideo) wudiRewardedVideo).getNetworkEcpm(network);
        }

        return -1;
    }
}
