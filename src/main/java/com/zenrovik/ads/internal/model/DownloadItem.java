/*
 * Describes a downloadable resource with its length, progress, file check, unique key, URL and
 * storage path, and inherits updateSave from Savable.
 */
package com.zenrovik.ads.internal.model;

import java.io.File;

public interface DownloadItem extends Savable {
    void setContentLength(long contentLength);
    long getContentLength();
    long getProgress();
    void setProgress(long progress);
    boolean verify(File file);
    String myUnique();
    String myUrl();
    String getStoragePath();
}
