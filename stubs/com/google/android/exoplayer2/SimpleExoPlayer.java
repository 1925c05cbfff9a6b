// Stand-in for ExoPlayer 2.10 (not served; a renderer): it decodes nothing. A media file that
// exists and is not empty becomes READY; with play-when-ready it plays a clip of CLIP_DURATION_MS
// on the main looper's clock and reaches ENDED. Anything else is a source error.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    public static final long CLIP_DURATION_MS = 15_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long playingSince;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = CLIP_DURATION_MS;
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(BaseMediaSource mediaSource) {
        final File file = new File(mediaSource.uri.getPath());
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file.isFile() && file.length() > 0) {
                    // Nothing here ever calls onTimelineChanged or onPositionDiscontinuity,
                    // whereas ExoPlayer sends onTimelineChanged once the source's timeline is
                    // known.
                    setState(STATE_READY);
                } else {
                    // The state falls to IDLE with no onPlayerStateChanged call, whereas ExoPlayer
                    // reports that change to IDLE along with the error.
                    state = STATE_IDLE;
                    ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                            new FileNotFoundException(file.getPath()));
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(error);
                    }
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        schedule();
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public long getDuration() {
        return state == STATE_READY || state == STATE_ENDED ? CLIP_DURATION_MS : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return isPlaying() ? position + SystemClock.uptimeMillis() - playingSince : position;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    private void setState(int state) {
        this.state = state;
        schedule();
        notifyState();
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (isPlaying()) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, CLIP_DURATION_MS - position);
        }
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
