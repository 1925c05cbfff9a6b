/*
 * Base activity that plays a campaign's stored media with ExoPlayer and turns player events into
 * overridable hooks. Subclasses call prepare after setting a layout that contains
 * R.id.player_view; prepare creates the player, starts loading and reports the impression. State
 * changes are routed to the onPlayer* hooks, and a runnable that reschedules itself on the
 * PlayerView drives onProgressChanged until playback ends. Two flags gate playback: resume follows
 * the activity's pause and resume, while resumeForce, once cleared by pausePlayerForce, blocks
 * lifecycle resumes until resumePlayerForce sets it again.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zenrovik.ads.R;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.Campaign;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BasePlayerActivity extends Activity implements Player.EventListener {
    /**
     * Lower bound in ms for the progress refresh delay; MAX_UPDATE_INTERVAL_MS is the upper bound.
     */
    public static final int DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS = 200;
    private static final long MAX_UPDATE_INTERVAL_MS = 1_000;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private long prepareTime;
    /**
     * True while the activity wants playback; onPlayerReady starts playing only when it is set.
     */
    private boolean resume = true;
    private boolean resumeForce = true;

    /**
     * Probes by reflection whether ProgressiveMediaSource is present at runtime, returning null on
     * any failure.
     */
    private static Class getProgressiveMediaSourceClass() {
        try {
            return Class.forName("com.google.android.exoplayer2.source.ProgressiveMediaSource");
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    protected void prepare(Campaign campaign) {
        player = ExoPlayerFactory.newSimpleInstance(this);
        playerView = findViewById(R.id.player_view);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "wudi"));
        Class clas = getProgressiveMediaSourceClass();
        BaseMediaSource mediaSource;
        // Uses ProgressiveMediaSource when the probe found it and falls back to
        // ExtractorMediaSource otherwise; both read the campaign's stored media path as a Uri.
        if (clas != null) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(campaign.getMedia().getStoragePath()));
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(campaign.getMedia().getStoragePath()));
        }
        player.addListener(this);
        player.prepare(mediaSource);
        // Marks when loading began, so onPlayerError can tell start-up failures from later ones.
        prepareTime = SystemClock.elapsedRealtime();
        // The impression is reported when loading starts, not when the first frame plays.
        RewardedVideoManager.getInstance().reportImpression(campaign, getUserAgent());
    }

    protected ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Other state values fall through without a hook.
        switch (playbackState) {
            case Player.STATE_IDLE:
                onPlayerIdle(player);
                break;
            case Player.STATE_BUFFERING:
                onPlayerBuffering(player);
                break;
            case Player.STATE_READY:
                onPlayerReady(player);
                break;
            case Player.STATE_ENDED:
                onPlayerCompleted(player);
                break;
        }
    }

    /**
     * A timeline change or position jump can change duration or position, so progress is
     * recomputed right away instead of waiting for the next scheduled tick.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        updateProgress();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        updateProgress();
    }

    /**
     * Any error is first treated as completion, which hides the view and stops updates, and is
     * then logged with its type and stack trace. onSourceError runs only for errors of a type
     * other than 4 that come at most 3000 ms after prepare; for example, prepared at 10000 and
     * failing at 12500 gives 2500, so it fires.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        onPlayerCompleted(player);
        Utils.safeRun(new Runnable() {
            @Override
            public void run() {
                Map<String, String> log = new HashMap<>();
                log.put("type", String.valueOf(error.type));
                log.put("error", Utils.printStackTrace(error));
                RewardedVideoManager.getInstance().log("PlayerError", new JSONObject(log).toString());
            }
        });
        // Only errors within the first 3 seconds after prepare count as a source error
        if (error != null && error.type != 4 && SystemClock.elapsedRealtime() - prepareTime <= 3 * 1000) {
            onSourceError();
        }
    }

    /**
     * Starts playback only if resume is set, so an activity paused while buffering stays paused
     * once ready.
     */
    protected void onPlayerReady(ExoPlayer player) {
        updateProgress();
        if (resume) {
            player.setPlayWhenReady(true);
        }
    }

    protected void onPlayerBuffering(ExoPlayer player) {
    }

    protected void onPlayerIdle(ExoPlayer player) {
    }

    /**
     * A last progress update is sent before the view is hidden and the pending refresh is removed.
     */
    protected void onPlayerCompleted(ExoPlayer player) {
        updateProgress();
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
            playerView.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Both values are in milliseconds; currentTime never exceeds duration, and unknown times
     * arrive as 0.
     */
    protected void onProgressChanged(ExoPlayer player, int currentTime, int duration) {

    }

    protected void onSourceError() {

    }

    /**
     * Reports progress, then reschedules itself on the PlayerView; removing the pending runnable
     * first keeps at most one refresh queued.
     */
    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        int currentTime = Math.min(getTimeFromExoTime(position), getTimeFromExoTime(duration));
        int totalTime = getTimeFromExoTime(duration);
        onProgressChanged(player, currentTime, totalTime);
        playerView.removeCallbacks(updateProgressAction);
        // Keeps polling while playback has not reached the end, or while the duration is still
        // unknown (0); for example, 15000 of 15000 stops the loop.
        if (totalTime != currentTime || totalTime == 0) {
            int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
            long delayMs;
            if (playbackState == Player.STATE_READY && player.getPlayWhenReady()) {
                // Aims at the next whole second of media time: position 2300 gives 1000 - 300 =
                // 700 ms, at speed 2 that becomes 350 ms, and the result is clamped to 200..1000
                // ms. A speed of 0 or less uses 1000 ms.
                long mediaTimeDelayMs = Math.min(MAX_UPDATE_INTERVAL_MS, MAX_UPDATE_INTERVAL_MS - (position % MAX_UPDATE_INTERVAL_MS));
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed > 0) {
                    mediaTimeDelayMs = (long) (mediaTimeDelayMs / playbackSpeed);
                } else {
                    mediaTimeDelayMs = MAX_UPDATE_INTERVAL_MS;
                }
                delayMs = Util.constrainValue(mediaTimeDelayMs, DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS, MAX_UPDATE_INTERVAL_MS);
            } else if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                return;
            } else {
                // Buffering or paused playback is polled once per second.
                delayMs = MAX_UPDATE_INTERVAL_MS;
            }
            playerView.postDelayed(updateProgressAction, delayMs);
        }
    }

    private final Runnable updateProgressAction =
            new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Does nothing while resumeForce is false. Otherwise it marks resume, restarts progress
     * polling and sets play-when-ready, leaving an ended player alone.
     */
    protected void resumePlayer() {
        if (!resumeForce) {
            return;
        }
        resume = true;
        updateProgress();
        if (getPlayer() != null) {
            if (getPlayer().getPlaybackState() == Player.STATE_ENDED) {
                return;
            }
            getPlayer().setPlayWhenReady(true);
        }
    }

    /**
     * Clears resume even when playback has ended, so a later ready state does not autoplay.
     */
    protected void pausePlayer() {
        resume = false;
        if (getPlayer() != null) {
            if (getPlayer().getPlaybackState() == Player.STATE_ENDED) {
                return;
            }
            getPlayer().setPlayWhenReady(false);
        }
    }

    protected void resumePlayerForce() {
        resumeForce = true;
        resumePlayer();
    }

    /**
     * After this, onResume no longer restarts playback until resumePlayerForce is called.
     */
    protected void pausePlayerForce() {
        resumeForce = false;
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and removes the pending refresh, so updateProgress does not run
        // against a released player.
        if (player != null) {
            player.release();
        }
        if (playerView != null) {
            playerView.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Maps ExoPlayer's unset and end-of-source sentinels to 0, and narrows other times in ms to
     * int.
     */
    private int getTimeFromExoTime(long exoTime) {
        return exoTime == C.TIME_UNSET || exoTime == C.TIME_END_OF_SOURCE ? 0 : (int) exoTime;
    }

    /**
     * Returns an empty user agent by default; subclasses override it to change the value prepare
     * sends with the impression report.
     */
    protected String getUserAgent() {
        return "";
    }

}
