/*
 * Answers WebView resource requests through an OkHttp client whose HTTP cache lives in
 * "wudi_webview_cache" under the app's cache directory. loadUrl fetches a URL in the background
 * and reads it to the end so the response can be stored. interceptRequest later answers from that
 * cache or fetches synchronously. Builder only fixes the directory, and
 * WebViewCacheInterceptorInst creates the instance.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.cache.utils.MimeTypeMapUtils;
import com.zenrovik.ads.internal.cache.utils.OKHttpFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * 通过 OkHttp 的缓存(应用缓存目录)回答 WebView 的请求, 用于 HTML 结束页
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes is the cache's maximum size; the product fits in int
     * before it widens to long.
     */
    private static final long CACHE_SIZE = 100 * 1024 * 1024;

    private final File mCacheFile;
    private final OkHttpClient mClient;

    WebViewCacheInterceptor(Builder builder) {
        mCacheFile = builder.mCacheFile;
        mClient = new OkHttpClient.Builder().cache(new Cache(mCacheFile, CACHE_SIZE)).build();
    }

    /**
     * 预加载: 请求一次并读完, 结果留在缓存里
     */
    void loadUrl(String url) {
        // URLs that fail Preconditions.isHttpUrl are ignored, so nothing is fetched for them.
        if (!Preconditions.isHttpUrl(url)) {
            return;
        }
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // OkHttp commits a response to its cache only once the body has been read to the
                // end, so the body is read fully and discarded. Whether it is stored still depends
                // on the response's cache headers.
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        body.bytes();
                    }
                }
            }
        });
    }

    /**
     * 在 WebView 的线程上调用: 缓存里有就用缓存, 否则经 OkHttp 请求(同时写入缓存)
     */
    WebResourceResponse interceptRequest(String url) {
        // Returning null lets WebView load the URL by itself.
        if (!Preconditions.isHttpUrl(url)) {
            return null;
        }
        // A non-null stream from OKHttpFile.getCacheFile is served as it is; a null one falls
        // through to a blocking network call on the calling thread.
        InputStream stream = OKHttpFile.getCacheFile(mCacheFile, url);
        if (stream == null) {
            try {
                Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
                ResponseBody body = response.body();
                // Unsuccessful or bodiless responses are closed and answered with null. A
                // successful one stays open because its body stream goes to WebView.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    return null;
                }
                stream = body.byteStream();
            } catch (IOException e) {
                Log.printStackTrace(e);
                return null;
            }
        } else {
            Log.d(TAG, "from cache " + url);
        }
        // The MIME type is derived from the URL, and "UTF-8" is given as the encoding for every
        // response.
        return new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(url), "UTF-8", stream);
    }

    public static class Builder {
        private final File mCacheFile;

        public Builder(Context context) {
            mCacheFile = new File(context.getCacheDir(), "wudi_webview_cache");
        }
    }
}
