package com.zenrovik.ads.internal.core;

public interface DynamicApi {

    WudiRewardedVideo newWudiRewardedVideo();

}
