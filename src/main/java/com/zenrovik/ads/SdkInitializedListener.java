package com.zenrovik.ads;

/**
 * 初始化结果回调
 */

public interface SdkInitializedListener {

    /***
     * 初始化结果回调
     */
    void onInitialized();
}
