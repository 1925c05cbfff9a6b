/*
 * Two file helpers: a recursive delete of a folder's contents and a chunked copy from one stream
 * to another.
 */
package com.zenrovik.ads.internal.cache.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Removes files depth-first. The deleteRoot flag is passed down the recursion, so subfolders
     * are removed only when it is true; with false, the empty directory tree stays. An empty path
     * or a folder that does not exist returns without doing anything.
     */
    public static void deleteDirs(String folderPath, boolean deleteRoot) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return;
        }
        File files[] = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirs(file.getAbsolutePath(), deleteRoot);
            } else {
                file.delete();
            }
        }
        if (deleteRoot) folder.delete();
    }

    /**
     * Copies in 512-byte chunks until read returns -1, then closes both streams, so callers must
     * not use either stream afterwards.
     */
    public static void copy(InputStream ins, OutputStream os) throws IOException {
        byte[] data = new byte[512];
        int len;
        while ((len = ins.read(data)) != -1) {
            os.write(data, 0, len);
        }
        ins.close();
        os.close();
    }

}
