package com.zenrovik.ads.internal.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.zenrovik.ads.internal.Utils;

import dalvik.system.DexClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class DynamicApiFactory {

    private static final String WUDIADS_DEX = "wudiads.dex";

    private static boolean sUseLegacyClassLoader;


    private static ClassLoader makeAdsSdkClassLoader(
            Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= 26) {
            return createInMemoryClassLoader(context);
        }
        if (!sUseLegacyClassLoader) {
            final ApplicationInfo ai = context.getApplicationInfo();
            final File cacheDir = getCodeCacheDir(context, new File(ai.dataDir));

            final File dirFile = getSecondaryDir(cacheDir);

            final String dexPackageName = dirFile.getPath() + File.separator + WUDIADS_DEX;
            final InputStream inputStream = context.getAssets().open(WUDIADS_DEX);

            final OutputStream outStream = new FileOutputStream(dexPackageName);
            int l;
            byte[] b = new byte[1024];
            while ((l = inputStream.read(b)) > 0) {
                outStream.write(b, 0, l);
            }
            outStream.flush();
            Utils.closeStream(inputStream);
            Utils.closeStream(outStream);
            final File optimizedCodeCacheDir = new File(dirFile.getPath()
                    + File.separator + "optimized");
            mkdirChecked(optimizedCodeCacheDir);

            final ClassLoader adSdkClassLoader =
                    new DexClassLoader(
                            dexPackageName,
                            optimizedCodeCacheDir.getPath(),
                            null,
                            context.getClassLoader());

            return adSdkClassLoader;
        } else {
            return makeLegacyAdsSdkClassLoader(context);
        }
    }

    @TargetApi(26)
    private static ClassLoader createInMemoryClassLoader(Context context) throws IOException {
        final InputStream inputStream = context.getAssets().open(WUDIADS_DEX);
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int l;
        byte[] b = new byte[1024];
        while((l = inputStream.read(b)) > 0) {
            outStream.write(b, 0, l);
        }
        outStream.flush();
        Utils.closeStream(inputStream);
        Utils.closeStream(outStream);
        ByteBuffer byteBuffer = ByteBuffer.wrap(outStream.toByteArray());
        return new InMemoryDexClassLoader(byteBuffer, DynamicApiFactory.class.getClassLoader());
    }

    private static DexClassLoader makeLegacyAdsSdkClassLoader(Context context) throws Exception {
        final String dexPackageName = context.getFilesDir().getPath() + File.separator + WUDIADS_DEX;
        final InputStream inputStream = context.getAssets().open(WUDIADS_DEX);

        final OutputStream outStream = new FileOutputStream(dexPackageName);
        int l;
        byte[] b = new byte[1024];
        while ((l = inputStream.read(b)) > 0) {
            outStream.write(b, 0, l);
        }
        outStream.flush();
        Utils.closeStream(inputStream);
        Utils.closeStream(outStream);
        final File optimizedCodeCacheDir = context.getDir("optimized",
                Context.MODE_PRIVATE);
        final DexClassLoader dex = new DexClassLoader(
                dexPackageName,
                optimizedCodeCacheDir.getPath(),
                null,
                DynamicApiFactory.class.getClassLoader());

        return dex;
    }

    private static File getCodeCacheDir(Context context, File dataDir) throws IOException {
        return Build.VERSION.SDK_INT >= 21
                ? context.getCodeCacheDir()
                : getCacheCodeDirLegacy(context, dataDir);
    }

    private static File getSecondaryDir(File baseCodeCacheDir) throws IOException {

        final File dirFile = new File(baseCodeCacheDir, "audience_network");
        mkdirChecked(dirFile);
        return dirFile;
    }


    private static File getCacheCodeDirLegacy(Context context, File dataDir)
            throws IOException {
        File codeCacheDir = new File(dataDir, "code_cache");
        try {
            mkdirChecked(codeCacheDir);
        } catch (IOException e) {
            codeCacheDir = context.getDir("code_cache", Context.MODE_PRIVATE);
            mkdirChecked(codeCacheDir);
        }
        return codeCacheDir;
    }

    private static void mkdirChecked(File dir) throws IOException {
        dir.mkdir();
        if (!dir.isDirectory()) {
            final File parent = dir.getParentFile();
            final String msg;
            if (parent == null) {
                msg = "Failed to create dir " + dir.getPath() + ". Parent file is null.";
            } else {
                msg = "Failed to create dir " + dir.getPath() + ". parent file is a dir " + parent.isDirectory()
                        + ", a file " + parent.isFile()
                        + ", exists " + parent.exists()
                        + ", readable " + parent.canRead()
                        + ", writable " + parent.canWrite();
            }
            Log.e("FBAudienceNetwork", msg);
            throw new IOException("Failed to create directory " + dir.getPath() + ", detailed message: " + msg);
        }
    }

}
