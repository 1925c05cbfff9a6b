/*
 * Holds the process-wide WebViewCacheInterceptor. Until init is called, loadUrl does nothing and
 * interceptRequest returns null, which leaves WebView to load requests itself. Calling init again
 * replaces the interceptor.
 */
package com.zenrovik.ads.internal.cache;

import android.webkit.WebResourceResponse;

/**
 * WebViewCacheInterceptor 的全局实例
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor mInterceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = new WebViewCacheInterceptor(builder);
    }

    public void loadUrl(String url) {
        if (mInterceptor != null) {
            mInterceptor.loadUrl(url);
        }
    }

    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor != null ? mInterceptor.interceptRequest(url) : null;
    }
}
