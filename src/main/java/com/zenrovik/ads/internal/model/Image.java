/*
 * Download item for one URL. The MD5 of the URL serves as both the file name and the preference
 * key. The last known content length and progress are kept as "length,progress" in the
 * "wudi.download" preferences, so a later instance for the same URL resumes from them. Downloads
 * update the two counters, updateSave persists them, and verify accepts a file only when they
 * agree. Every preference and path lookup needs WudiAd.getContext() to return a context.
 */
package com.zenrovik.ads.internal.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.cache.utils.MD5Utils;

import java.io.File;

/**
 * 需要下载的图片; 文件保存在应用的缓存目录, 下载记录(长度, 进度)保存在 SharedPreferences
 */
public class Image implements DownloadItem {
    private static final String PROP_NAME = "wudi.download";
    private static final String CACHE_DIR = "wudi";

    private String source;
    private String key;
    /**
     * volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile long contentLength;
    private volatile long progress;

    Image() {
    }

    public Image(String source) {
        setSource(source);
    }

    public String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
        // An empty or null source computes no key and reads no record, and getStoragePath then
        // returns null.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        this.key = MD5Utils.getMD5(source);
        String record = prefs().getString(key, null);
        if (record != null) {
            // A stored "2048,1024" restores contentLength 2048 and progress 1024.
            String[] values = record.split(",");
            contentLength = Long.parseLong(values[0]);
            progress = Long.parseLong(values[1]);
        }
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * 只有读完服务器声明长度的文件才算完整
     */
    @Override
    public boolean verify(File file) {
        // Both counters must match: 2048 of 2048 passes, 1024 of 2048 fails, and a length of 0
        // always fails.
        return file != null && file.isFile() && file.length() > 0
                && contentLength > 0 && progress == contentLength;
    }

    @Override
    public String myUnique() {
        return key;
    }

    @Override
    public String myUrl() {
        return source;
    }

    @Override
    public String getStoragePath() {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // The path is <cache dir>/wudi/<MD5 of source>, so two items with the same URL share one
        // file.
        File dir = new File(WudiAd.getContext().getCacheDir(), CACHE_DIR);
        return new File(dir, key).getAbsolutePath();
    }

    @Override
    public void updateSave() {
        // Saved asynchronously with apply(), replacing any earlier record for the same URL.
        prefs().edit().putString(key, contentLength + "," + progress).apply();
    }

    private static SharedPreferences prefs() {
        return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE);
    }
}
