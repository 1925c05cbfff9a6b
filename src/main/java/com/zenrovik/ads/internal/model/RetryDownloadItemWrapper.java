/*
 * Wraps a DownloadItem with a retry budget. Every DownloadItem call goes straight to the wrapped
 * item, while count and countDown track the remaining attempts under the wrapper's own lock.
 * getOrigin returns the wrapped item.
 */
package com.zenrovik.ads.internal.model;

import java.io.File;

public class RetryDownloadItemWrapper implements DownloadItem {
    private final DownloadItem mReal;
    private int count;

    public RetryDownloadItemWrapper(DownloadItem downloadItem, int count) {
        this.mReal = downloadItem;
        this.count = count;
    }

    public int count() {
        // The read takes the same lock as countDown, so it sees the latest decrement from any
        // thread.
        synchronized (this) {
            return count;
        }
    }

    /**
     * No lower bound is applied: calling this at 0 gives -1.
     */
    public void countDown() {
        synchronized (this) {
            --count;
        }
    }

    public DownloadItem getOrigin() {
        return mReal;
    }

    @Override
    public void setContentLength(long contentLength) {
        mReal.setContentLength(contentLength);
    }

    @Override
    public long getContentLength() {
        return mReal.getContentLength();
    }

    @Override
    public long getProgress() {
        return mReal.getProgress();
    }

    @Override
    public void setProgress(long progress) {
        mReal.setProgress(progress);
    }

    @Override
    public boolean verify(File file) {
        return mReal.verify(file);
    }

    @Override
    public String myUnique() {
        return mReal.myUnique();
    }

    @Override
    public String myUrl() {
        return mReal.myUrl();
    }

    @Override
    public String getStoragePath() {
        return mReal.getStoragePath();
    }

    @Override
    public void updateSave() {
        mReal.updateSave();
    }
}
