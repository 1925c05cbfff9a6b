package com.zenrovik.ads.internal.core;

/**
 * 回调某些行为
 */
public interface Messages {

    int WHAT_SDK_INITIALIZED = 594176;

    /**
     * 每一个资源下载成功之后回调
     */
    int WHAT_DOWN_SUCCESS = 594177;

    /**
     * 下载失败后重试
     */
    int WHAT_DOWNLOADING_RETRY = 594180;

    int WHAT_OBTAIN_REWARDED_VIDEO = 594181;

    int WHAT_OBTAIN_ECPM_LIST = 594182;

}
