/*
 * Provides reflection helpers over MoPub's rewarded-video internals. getRewardedVideoNetworkId
 * walks from the manager's singleton to its ad data and then to the map from ad unit to custom
 * event. For HyprMX events it returns the distributorId field, and for other events it returns the
 * result of getAdNetworkId. getCustomEventRewardedVideoClass resolves a simple class name inside
 * the com.mopub.mobileads package.
 */
package com.zenrovik.ads.mopub;

import com.mopub.mobileads.CustomEventRewardedAd;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.zenrovik.ads.internal.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class MopubUtils {

    public static String getRewardedVideoNetworkId(String adUnit) {
        if (adUnit != null) {
            try {
                Field field_MoPubRewardedVideoManagerSInstance = MoPubRewardedVideoManager.class.getDeclaredField("sInstance");
                field_MoPubRewardedVideoManagerSInstance.setAccessible(true);
                Object sInstance = field_MoPubRewardedVideoManagerSInstance.get(null);

                Field field_MoPubRewardedVideoManagerRewardedAdData = MoPubRewardedVideoManager.class.getDeclaredField("mRewardedAdData");
                field_MoPubRewardedVideoManagerRewardedAdData.setAccessible(true);
                Object objRewardedAdData = field_MoPubRewardedVideoManagerRewardedAdData.get(sInstance);

                Field field_RewardedAdData = objRewardedAdData.getClass().getDeclaredField("mAdUnitToCustomEventMap");
                field_RewardedAdData.setAccessible(true);
                Map<String, Object> mAdUnitToCustomEventMap = (Map<String, Object>) field_RewardedAdData.get(objRewardedAdData);
                // Unlike in ForwardingMopubRewardedVideos, a null map throws here; the exception
                // is caught and the method returns "NONE".
                Object customEventRewardedVideo = mAdUnitToCustomEventMap.get(adUnit);
                if (customEventRewardedVideo != null) {
                    Class<?> cls_HyprMXRewardedVideo = getCustomEventRewardedVideoClass("HyprMXRewardedVideo");
                    // For HyprMX units the distributorId is returned, and that value is what
                    // WudiRewardedVideos.getNetworkEcpm receives as the network id.
                    if (cls_HyprMXRewardedVideo != null && customEventRewardedVideo.getClass() == cls_HyprMXRewardedVideo) {
                        Field field_distributorId = cls_HyprMXRewardedVideo.getDeclaredField("distributorId");
                        field_distributorId.setAccessible(true);
                        return (String) field_distributorId.get(customEventRewardedVideo);
                    }
                    Method getAdNetworkId = CustomEventRewardedAd.class.getDeclaredMethod("getAdNetworkId");
                    getAdNetworkId.setAccessible(true);
                    return (String)(getAdNetworkId.invoke(customEventRewardedVideo));
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        // "NONE" is returned for a null ad unit, an unknown unit or any reflection failure, so the
        // result is non-null unless a looked-up id is itself null.
        return "NONE";
    }

    static Class<?> getCustomEventRewardedVideoClass(String className) {
        String fullClassName = String.format("com.mopub.mobileads.%s", className);
        try {
            return Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            // A missing class is logged and turned into null, which callers treat as meaning no
            // HyprMX event is present.
            Log.printStackTrace(e);
        }
        return null;
    }
}
