/*
 * Gives models a single persistence hook, updateSave, which RetryDownloadItemWrapper forwards
 * unchanged.
 */
package com.zenrovik.ads.internal.model;

public interface Savable {
    void updateSave();
}
