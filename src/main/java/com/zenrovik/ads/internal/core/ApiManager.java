/*
 * Builds Retrofit services for the ad server and for file downloads. getService targets BASE_URL
 * with CommonInterceptor, which adds platform, advertising id, bundle id, app version and SDK
 * version to every GET query and every form-encoded POST. getDownloadService builds a client bound
 * to one DownloadItem: the network interceptor records the total length, and the application
 * interceptor wraps the body so each read adds to the item's progress and saves it. Both methods
 * build a new OkHttpClient and Retrofit instance on every call.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.DownloadItem;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.converter.ServerConverterFactory;

class ApiManager {
    /**
     * Read once when the class loads, so setting the wudi.base_url system property later has no
     * effect.
     */
    static final String BASE_URL = System.getProperty("wudi.base_url", "http://play.adserver.example/api/");

    private ApiManager() {
    }

    /**
     * The nested Holder is initialised by the JVM on first access, which creates the singleton
     * lazily and only once, even across threads.
     */
    static ApiManager getInstance() {
        return Holder.sInstance;
    }

    ApiService getService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(new OkHttpClient.Builder().addInterceptor(new CommonInterceptor()).build())
                .addConverterFactory(ServerConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * The base URL is the item's URL up to and including its last slash; for ".../v/a.mp4" it is
     * ".../v/", so ApiService.download can receive the file name as its path. Callbacks are
     * delivered on DownloadManager.executors.
     */
    ApiService getDownloadService(DownloadItem downloadItem) {
        String baseUrl = downloadItem.myUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1))
                .client(new OkHttpClient.Builder().addInterceptor(new DownloadInterceptor(downloadItem)).addNetworkInterceptor(new RecordLengthInterceptor(downloadItem)).build())
                .callbackExecutor(DownloadManager.executors)
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * A ResponseBody wrapper whose source counts each chunk the consumer reads into the
     * DownloadItem's progress and saves the item after that chunk.
     */
    static class DownloadResponseBody extends ResponseBody {
        private final ResponseBody mResponseBody;
        private final DownloadItem mItem;
        private BufferedSource mBufferedSource;

        DownloadResponseBody(ResponseBody responseBody, DownloadItem downloadItem) {
            mResponseBody = responseBody;
            mItem = downloadItem;
        }

        @Override
        public long contentLength() {
            return mResponseBody.contentLength();
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return mResponseBody.contentType();
        }

        @NotNull
        @Override
        public BufferedSource source() {
            // Wrapped once and then reused, so every caller reads from the same buffer and the
            // same counting source.
            if (mBufferedSource == null) {
                mBufferedSource = Okio.buffer(source(mResponseBody.source()));
            }
            return mBufferedSource;
        }

        Source source(Source source) {
            return new ForwardingSource(source) {
                @Override
                public long read(@NotNull Buffer sink, long byteCount) throws IOException {
                    // A result of -1 means end of stream and adds nothing. Any other read adds its
                    // byte count; for example, 8192 bytes read when progress is 1000 makes
                    // progress 9192, followed by an updateSave for that chunk.
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead != -1) {
                        long fileProgress = mItem.getProgress();
                        mItem.setProgress(fileProgress + bytesRead);
                        mItem.updateSave();
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Registered as a network interceptor, it gets the response before the application-level
     * DownloadInterceptor wraps the body, so no bytes of this response are counted in progress
     * yet. The total is the body length plus the progress already held: 4000 reported with 1000
     * saved records 5000. OkHttp reports -1 for an unknown length, which would record progress
     * minus one.
     */
    static class RecordLengthInterceptor implements Interceptor {
        private final DownloadItem mItem;

        RecordLengthInterceptor(DownloadItem downloadItem) {
            mItem = downloadItem;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                mItem.setContentLength(responseBody.contentLength() + mItem.getProgress());
                mItem.updateSave();
            }
            return response;
        }
    }

    static class DownloadInterceptor implements Interceptor {
        private final DownloadItem mItem;

        DownloadInterceptor(DownloadItem downloadItem) {
            mItem = downloadItem;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            // Replaces the body with the counting wrapper, keeping the status and headers from the
            // original response.
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .body(new DownloadResponseBody(response.body(), mItem))
                    .build();
        }
    }

    /**
     * Adds the shared identification parameters to requests that go through getService.
     */
    static class CommonInterceptor implements Interceptor {
        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            Request request = chain.request();
            String method = request.method();
            // addQueryParameter appends, so a parameter already in the URL with the same name
            // would then appear twice.
            if ("GET".equalsIgnoreCase(method)) {
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("idfa", AdvertisingId.Holder.getAdvertisingTrackingId())
                        .addQueryParameter("bundle_id", WudiAd.getPackageName())
                        .addQueryParameter("app_version", String.valueOf(Utils.getAppVersionCode()))
                        .addQueryParameter("sdk_version", String.valueOf(12))
                        .build();
                request = request.newBuilder().url(url).build();
            } else if ("POST".equalsIgnoreCase(method)) {
                RequestBody requestBody = request.body();
                // Only FormBody POSTs are rebuilt; other bodies and other methods pass through
                // unchanged. Existing pairs are copied with addEncoded so their encoded text is
                // not encoded a second time, while the new fields go through add, which encodes
                // them.
                if (requestBody instanceof FormBody) {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                        builder.addEncoded(((FormBody) requestBody).encodedName(i), ((FormBody) requestBody).encodedValue(i));
                    }
                    builder.add("platform", "android");
                    builder.add("idfa", AdvertisingId.Holder.getAdvertisingTrackingId());
                    builder.add("bundle_id", WudiAd.getPackageName());
                    builder.add("app_version", String.valueOf(Utils.getAppVersionCode()));
                    builder.add("sdk_version", String.valueOf(12));
                    requestBody = builder.build();
                    request = request.newBuilder().post(requestBody).build();
                }
            }
            return chain.proceed(request);
        }
    }

    private static final class Holder {
        private static final ApiManager sInstance = new ApiManager();
    }
}
