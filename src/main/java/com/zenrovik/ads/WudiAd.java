/*
 * Holds the SDK's process-wide state: the application context, an initialized flag and one
 * rewarded-video instance created when the class loads. init must run before getContext or
 * getPackageName return anything useful. The first call stores the application context, passes the
 * listener to the rewarded video's init, sets the flag and then sets up the WebView cache
 * interceptor. Later calls skip all setup.
 */
package com.zenrovik.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptor;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.core.WudiBiddingRewardedVideo;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

import java.util.Objects;

public class WudiAd {

    private static boolean sdkInitialized = false;
    private static WudiBiddingRewardedVideo sRewardedVideo = WudiRewardedVideo.Factory.create();

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    private WudiAd() {
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 在一个应用的生命周期里初始化一次即可
     *
     * @param context Context
     */
    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, SdkInitializedListener listener) {
        // On a repeated call the listener fires right away on the calling thread, whereas on the
        // first call it goes to the rewarded video's init instead.
        if (sdkInitialized) {
            if (listener != null) {
                listener.onInitialized();
            }
            return;
        }
        sContext = context.getApplicationContext();
        Objects.requireNonNull(sContext);
        sRewardedVideo.init(sContext, listener);
        sdkInitialized = true;
        // 初始化WebView缓存拦截器
        final WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(sContext);
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    public static WudiRewardedVideo getRewardedVideo() {
        return sRewardedVideo;
    }

    public static String getPackageName() {
        // Returns an empty string until init has stored a context.
        return sContext != null ? sContext.getPackageName() : "";
    }

    /**
     * debug开关
     *
     * @param debug 是否展示debug日志
     */
    public static void setDebug(boolean debug) {
        Log.setDebug(debug);
    }

}
