package com.zenrovik.ads.internal.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.RetryDownloadItemWrapper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final String TEMP_FILE_SUFFIX = "%s.tmp";

    private static final Map<String, DownloadItem> downloading = Collections.synchronizedMap(new HashMap<String, DownloadItem>());

    static final ExecutorService executors = Executors.newCachedThreadPool();

    static void download(final DownloadItem item, final Handler handler) {
        final String key = item.myUrl();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (downloading.get(key) != null) {
            return;
        }
        final String storagePath = item.getStoragePath();
        final File tempFile = new File(String.format(TEMP_FILE_SUFFIX, storagePath));
        final File downloadFile = new File(storagePath);
        if (downloadFile.exists()) {
            executors.submit(new Runnable() {
                @Override
                public void run() {
                    if (item.verify(downloadFile)) {
                        handler.sendMessage(Message.obtain(handler, Messages.WHAT_DOWN_SUCCESS, item));
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        downloadFile.delete();
                        download(item, tempFile, handler);
                    }

                }
            });
        } else {
            download(item, tempFile, handler);
        }
    }


    static void download(DownloadItem item, final File targetFile, final Handler handler) {
        Log.d(TAG, "rewarded video is downloading. media id is " + item.myUnique());
        Call<ResponseBody> call;
        if (Preconditions.isDownloadServiceSource(item)) {
            downloading.put(item.myUrl(), item);
            call = ApiManager.getInstance().getDownloadService(item).download(getDownloadPath(item));
            call.enqueue(new DownloadCallback(item, targetFile, handler));
        }
    }

    private static String getDownloadPath(DownloadItem item) {
        final String url = item.myUrl();
        final int index = url.lastIndexOf("/");
        return url.substring(index + 1);
    }

    static void clearDownloadItem(DownloadItem item) {
        if (!TextUtils.isEmpty(item.getStoragePath())) {
            final File file = new File(item.getStoragePath());
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    private static class DownloadCallback implements Callback<ResponseBody> {

        final DownloadItem mItem;
        final File mTargetFile;
        final Handler mHandler;

        DownloadCallback(DownloadItem item, File targetFile, Handler handler) {
            mItem = item;
            mTargetFile = targetFile;
            mHandler = handler;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody body = response.body();
            boolean succeeded = false;
            if (body != null){
                Utils.writeResponseBodyToFile(body, mTargetFile, mItem);
                if (mItem.verify(mTargetFile)) {
                    //noinspection ResultOfMethodCallIgnored
                    mTargetFile.renameTo(new File(mItem.getStoragePath()));
                    mHandler.sendMessage(Message.obtain(mHandler, Messages.WHAT_DOWN_SUCCESS, mItem));
                    succeeded = true;
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    mTargetFile.delete();
                    final String msg = String.format("DownloadItem verify is failure. media id = %s",
                            mItem.myUnique());
                    Log.e(TAG, msg);
                }
            }else {
                final String msg = "ResponseBody is null";
                Log.e(TAG, msg);
            }

            downloading.remove(mItem.myUrl());
            if (!succeeded) {
                //下载失败
                if (mItem instanceof RetryDownloadItemWrapper) {
                    if (((RetryDownloadItemWrapper) mItem).count() > 0) {
                        ((RetryDownloadItemWrapper) mItem).countDown();
                        mHandler.sendMessage(Message.obtain(mHandler, Messages.WHAT_DOWNLOADING_RETRY, mItem));
                    }
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            Messages.WHAT_DOWNLOADING_RETRY, new RetryDownloadItemWrapper(mItem, 0)));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.printStackTrace(t);
            downloading.remove(mItem.myUrl());
            if (!(mItem instanceof RetryDownloadItemWrapper)) {
                mHandler.sendMessage(Message.obtain(mHandler, Messages.WHAT_DOWNLOADING_RETRY,
                        new RetryDownloadItemWrapper(mItem, 0)));
            }
        }
    }
}
