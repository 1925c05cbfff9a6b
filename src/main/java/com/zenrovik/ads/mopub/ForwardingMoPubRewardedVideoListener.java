/*
 * Decorates a MoPub rewarded-video listener with a status record for each ad unit. Each callback
 * updates a static map shared by all instances and then forwards to the wrapped listener, if one
 * was given. The close callback forwards first and resets afterwards. A unit moves from idle to
 * loaded, then playing, then clicked, completed or both, and returns to idle on load failure,
 * playback error or close. The static query methods read this map, and
 * ForwardingMopubRewardedVideos uses them to decide availability for HyprMX units.
 */
package com.zenrovik.ads.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ForwardingMoPubRewardedVideoListener implements MoPubRewardedVideoListener {

    private final MoPubRewardedVideoListener mOriginalListener;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOAD_SUCCESS = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_CLICKED = 3;
    private static final int STATUS_COMPLETED = 4;
    private static final int STATUS_CLICKED_COMPLETED = 5;
    /**
     * The map is static, so every listener instance and the static queries see one shared state
     * per ad unit. It is a plain HashMap with no locking.
     */
    private static Map<String, Integer> sStatusMap = new HashMap<>();

    public ForwardingMoPubRewardedVideoListener(MoPubRewardedVideoListener obj) {
        mOriginalListener = obj;
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        sStatusMap.put(adUnitId, STATUS_LOAD_SUCCESS);
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoLoadSuccess(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        sStatusMap.put(adUnitId, STATUS_IDLE);
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        sStatusMap.put(adUnitId, STATUS_PLAYING);
        if (mOriginalListener != null) {
            mOriginalListener.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        sStatusMap.put(adUnitId, STATUS_IDLE);
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        // A click after completion keeps the completed flag: a unit at STATUS_COMPLETED becomes
        // STATUS_CLICKED_COMPLETED, and any other unit becomes STATUS_CLICKED.
        sStatusMap.put(adUnitId, isRewardedVideoCompleted(adUnitId) ? STATUS_CLICKED_COMPLETED : STATUS_CLICKED);
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoClicked(adUnitId);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        // Forwarding comes before the reset, so the wrapped listener can still query the completed
        // or clicked status while it handles the close.
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoClosed(adUnitId);
        sStatusMap.put(adUnitId, STATUS_IDLE);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        for (String unitId : adUnitIds)  {
            Integer curStatus = sStatusMap.get(unitId);
            // Units that never started (absent, idle or only loaded) are reset to idle instead of
            // being marked complete. For example, a unit at STATUS_LOAD_SUCCESS (1) is below
            // STATUS_PLAYING (2) and goes to 0.
            if (curStatus == null || curStatus < STATUS_PLAYING) {
                sStatusMap.put(unitId, STATUS_IDLE);
                continue;
            }
            // A unit clicked during playback (3) becomes 5; a unit that is playing (2) or already
            // completed (4) becomes 4.
            sStatusMap.put(unitId, isRewardedVideoClicked(unitId) ? STATUS_CLICKED_COMPLETED : STATUS_COMPLETED);
        }
        if (mOriginalListener != null) mOriginalListener.onRewardedVideoCompleted(adUnitIds, reward);
    }

    static boolean hasRewardedVideo(@NonNull String adUnit) {
        Integer curStatus = sStatusMap.get(adUnit);
        // Only the loaded but not yet started state counts as available; once playback starts, the
        // unit reports no ad.
        return curStatus != null && curStatus == STATUS_LOAD_SUCCESS;
    }

    static boolean isRewardedVideoCompleted(@NonNull String adUnit) {
        Integer curStatus = sStatusMap.get(adUnit);
        return curStatus != null && (curStatus == STATUS_COMPLETED || curStatus == STATUS_CLICKED_COMPLETED);
    }

    static boolean isRewardedVideoClicked(@NonNull String adUnit) {
        Integer curStatus = sStatusMap.get(adUnit);
        return curStatus != null && (curStatus == STATUS_CLICKED || curStatus == STATUS_CLICKED_COMPLETED);
    }
}
