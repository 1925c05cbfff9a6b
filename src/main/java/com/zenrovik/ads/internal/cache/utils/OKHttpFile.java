/*
 * Opens a cached response body from a cache folder in which each URL has a metadata file "<key>.0"
 * and a body file "<key>.1", where the key is the hex MD5 of the URL's UTF-8 bytes. The metadata
 * is scanned for a gzip Content-Encoding line. When one is found, the body is read through an Okio
 * GzipSource so the caller gets decoded bytes; otherwise the raw file stream is returned. An empty
 * url, a missing file, or any exception while opening gives null.
 */
package com.zenrovik.ads.internal.cache.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

import okio.BufferedSource;
import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class OKHttpFile {
    private static final int ENTRY_BODY = 1;
    private static final int ENTRY_METADATA = 0;

    public static InputStream getCacheFile(File cacheFolder, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Because key is a String, appending the char '.' and then the int constant gives
        // "<key>.0" and "<key>.1" rather than numeric addition.
        String key = ByteString.encodeUtf8(url+"").md5().hex();
        File meta = new File(cacheFolder.getAbsolutePath(), key + '.' + ENTRY_METADATA);
        File content = new File(cacheFolder.getAbsolutePath(), key + '.' + ENTRY_BODY);
        if (meta.exists() && content.exists()) {
            try {
                boolean gzip = false;
                BufferedReader reader = new BufferedReader(new FileReader(meta), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line counts only if it contains both substrings, and the scan stops at the
                    // first such line.
                    if (line.contains("Content-Encoding") && line.contains("gzip")) {
                        gzip = true;
                        break;
                    }
                }
                FileInputStream fis = new FileInputStream(content);
                if (!gzip) {
                    return fis;
                } else {
                    Source fileSource = Okio.source(content);
                    BufferedSource bufferedSource = Okio.buffer(new GzipSource(fileSource));
                    return bufferedSource.inputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
