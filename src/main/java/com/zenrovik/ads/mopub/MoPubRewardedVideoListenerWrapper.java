/*
 * Passes every MoPub rewarded-video callback to a required real listener and adds two behaviours.
 * It records completion per unit so that isCompleted can answer later, and it lets only the first
 * close after each start reach the real listener. Start and close share a class-wide lock, so the
 * closed flag and the forwarded start and close calls stay ordered across threads.
 */
package com.zenrovik.ads.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MoPubRewardedVideoListenerWrapper implements MoPubRewardedVideoListener {
    private final MoPubRewardedVideoListener mRealListener;
    private final Map<String, Boolean> mCompleted = new HashMap<String, Boolean>();
    /**
     * The flag is reset by each start, so a second close for the same playback is dropped while
     * the close of the next playback passes through.
     */
    private boolean mClosed;

    public MoPubRewardedVideoListenerWrapper(MoPubRewardedVideoListener real) {
        Objects.requireNonNull(real);
        mRealListener = real;
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        mRealListener.onRewardedVideoLoadSuccess(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        mRealListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        synchronized (MoPubRewardedVideoListenerWrapper.class) {
            mClosed = false;
            // The unit is marked not completed, so completion from an earlier playback does not
            // carry over.
            mCompleted.put(adUnitId, false);
            mRealListener.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        mRealListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        mRealListener.onRewardedVideoClicked(adUnitId);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        synchronized (MoPubRewardedVideoListenerWrapper.class) {
            // Duplicate close events are dropped here. A close with no start before it still
            // passes once, because mClosed starts false.
            if (!mClosed) {
                mClosed = true;
                mRealListener.onRewardedVideoClosed(adUnitId);
            }
        }
    }

    public boolean isCompleted(String adUnitId) {
        Boolean completed = mCompleted.get(adUnitId);
        // Units that were never started or completed report false.
        return completed != null ? completed : false;
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // Every unit in the reward set is marked before forwarding, so the real listener already
        // sees isCompleted as true. This map write is not under the lock that start and close use.
        for (String id : adUnitIds)  {
            mCompleted.put(id, true);
        }
        mRealListener.onRewardedVideoCompleted(adUnitIds, reward);
    }
}
