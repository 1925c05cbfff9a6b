/*
 * Bridges MoPub rewarded videos and WudiRewardedVideos. init wraps the given listener in a
 * ForwardingMoPubRewardedVideoListener, registers an adapter around it with WudiRewardedVideos,
 * and returns the wrapper. hasRewardedVideo reads MoPub's internal map from ad unit to custom
 * event by reflection; for HyprMX units it consults the forwarding listener's status map instead
 * of MoPub, and any ready unit or any ready Wudi ad makes it true. showRewardedVideo picks the
 * loaded MoPub unit with the highest eCPM reported by Wudi, then shows a Wudi ad at that price if
 * one is ready and the MoPub ad otherwise.
 */
package com.zenrovik.ads.mopub;

import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.internal.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ForwardingMopubRewardedVideos {
    private static final String TAG = "ForwardingMopubRewardedVideos";

    public static MoPubRewardedVideoListener init(MoPubRewardedVideoListener originalListener) {
        ForwardingMoPubRewardedVideoListener listener = new ForwardingMoPubRewardedVideoListener(originalListener);
        WudiRewardedVideos.addRewardedVideoListener(new MopubWudiAdsRewardedVideoListener(listener));
        return listener;
    }

    public static boolean hasRewardedVideo(String adUnit) {
        // Any failure, including a failed reflective lookup, is logged and reported as false, and
        // the Wudi check is then not reached.
        try {
            HashSet<String> adUnits = new HashSet<>();
            adUnits.add(adUnit);
            return hasRewardedVideo(adUnits);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
        return false;
    }

    public static boolean hasRewardedVideo(Set<String> adUnits) throws Exception {
        boolean ret = false;
        // These field names are MoPub internals; if the library renames them, getDeclaredField
        // throws NoSuchFieldException and the single-unit overload returns false.
        Field field_MoPubRewardedVideoManagerSInstance = MoPubRewardedVideoManager.class.getDeclaredField("sInstance");
        field_MoPubRewardedVideoManagerSInstance.setAccessible(true);
        Object sInstance = field_MoPubRewardedVideoManagerSInstance.get(null);
        Field field_MoPubRewardedVideoManagerRewardedAdData = MoPubRewardedVideoManager.class.getDeclaredField("mRewardedAdData");
        field_MoPubRewardedVideoManagerRewardedAdData.setAccessible(true);
        Object objRewardedAdData = field_MoPubRewardedVideoManagerRewardedAdData.get(sInstance);
        Field field_RewardedAdData = objRewardedAdData.getClass().getDeclaredField("mAdUnitToCustomEventMap");
        field_RewardedAdData.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> mAdUnitToCustomEventMap = (Map<String, Object>) field_RewardedAdData.get(objRewardedAdData);
        for (String unitId : adUnits) {
            boolean rewarded = false;
            // A null map is tolerated here and treated as having no custom event, so the unit
            // falls through to MoPub's own check.
            Object customEventRewardedVideo = mAdUnitToCustomEventMap != null ? mAdUnitToCustomEventMap.get(unitId) : null;
            // The lookup runs again for every unit and returns null when the HyprMX class cannot
            // be loaded, which sends every unit to the MoPub check.
            Class<?> cls_HyprMXRewardedVideo = MopubUtils.getCustomEventRewardedVideoClass("HyprMXRewardedVideo");
            // HyprMX availability is tracked by the forwarding listener's status map
            if (cls_HyprMXRewardedVideo != null && customEventRewardedVideo != null && customEventRewardedVideo.getClass() == cls_HyprMXRewardedVideo) {
                rewarded = ForwardingMoPubRewardedVideoListener.hasRewardedVideo(unitId);
                if (rewarded) {
                    ret = true;
                    break;
                }
            } else {
                try {
                    rewarded = MoPubRewardedVideos.hasRewardedVideo(unitId);
                    if (rewarded) {
                        ret = true;
                        break;
                    }
                } catch (Throwable e) {
                    // A failing MoPub check for one unit is logged, and the loop moves on to the
                    // next unit.
                    Log.printStackTrace(e);
                }
            }
        }
        // When no MoPub unit is ready, a ready Wudi ad alone makes the result true; the || skips
        // the Wudi check when MoPub already has an ad.
        return ret || WudiRewardedVideos.hasRewardedVideo();
    }

    public static void showRewardedVideo(String adUnit) {
        // When MoPub has this unit ready, a Wudi ad at the network's eCPM takes precedence; a
        // price of -1.0 goes straight to MoPub. With no MoPub ad ready, a Wudi ad is shown without
        // a price.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnit)) {
            String networkId = MopubUtils.getRewardedVideoNetworkId(adUnit);
            double price = WudiRewardedVideos.getNetworkEcpm(networkId);
            if (price != -1.0 && WudiRewardedVideos.hasRewardedVideo(price)) {
                WudiRewardedVideos.showRewardedVideo(price);
            } else {
                MoPubRewardedVideos.showRewardedVideo(adUnit);
            }
        } else {
            WudiRewardedVideos.showRewardedVideo();
        }
    }

    public static void showRewardedVideo(Set<String> adUnits) {
        double maxPrice = -1.0;
        String maxPriceAdUnit = null;
        for (String unitId : adUnits)  {
            if (MoPubRewardedVideos.hasRewardedVideo(unitId)) {
                String networkId = MopubUtils.getRewardedVideoNetworkId(unitId);
                double price = WudiRewardedVideos.getNetworkEcpm(networkId);
                Log.d(TAG, "MopubUnitId:" + unitId + " NetworkId:" + networkId + " Ecpm:" + price);
                // Because of >=, ties go to the later unit in iteration order, and a unit priced
                // -1.0 can still win because maxPrice starts at -1.0. For example, prices 2.0, 3.5
                // and 3.5 select the third unit.
                if (price >= maxPrice) {
                    maxPrice = price;
                    maxPriceAdUnit = unitId;
                }
            }
        }
        if (maxPriceAdUnit != null) {
            // The chosen unit goes through the single-unit overload, which checks MoPub again and
            // may still show a Wudi ad at that price.
            showRewardedVideo(maxPriceAdUnit);
        } else {
            WudiRewardedVideos.showRewardedVideo();
        }
    }
}
