package com.zenrovik.ads.internal;

import com.zenrovik.ads.internal.model.DownloadItem;

public class Preconditions {

    private Preconditions() {
    }


    /**
     * 校验该url最后一个'/'之前的部分是否包含http(s)来源
     *
     * @param item DownloadRes
     * @return 是否属于下载service中的url
     */
    public static boolean isDownloadServiceSource(DownloadItem item) {
        if (item == null) return false;

        String url = item.myUrl();
        if (url == null || !url.contains("/")) {
            return false;
        }

        // Keeps everything up to and including the last '/', so the scheme may appear anywhere in
        // that prefix, not only at its start.
        String source = url.substring(0, url.lastIndexOf('/') + 1);
        return source.contains("http://") || source.contains("https://");
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }

        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean isMarketUrl(String url) {
        if (url == null) {
            return false;
        }

        return url.startsWith("market://");
    }
}
