/*
 * Abstracts an advertising id source. Holder keeps one shared GoogleAdvertisingId, created lazily
 * from WudiAd.getContext(), and its static getters read that instance, with fallbacks for when it
 * does not exist yet.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.ads.WudiAd;

interface AdvertisingId {
    String getAdvertisingTrackingId();

    boolean isLimitedAdTracking();

    class Holder {
        private static AdvertisingId sAdvertisingId;
        private static AdvertisingId IMEI;

        /**
         * Runs under the Holder class lock. While the SDK context is null it returns null and
         * stores nothing, so a later call tries again.
         */
        static AdvertisingId create() {
            synchronized (Holder.class) {
                if (sAdvertisingId == null) {
                    Context context = WudiAd.getContext();
                    if (context != null) {
                        sAdvertisingId = new GoogleAdvertisingId(context);
                    }
                }
                return sAdvertisingId;
            }
        }

        /**
         * Returns "" until create() has made an instance, so request parameters built from it
         * still get a non-null value.
         */
        static String getAdvertisingTrackingId() {
            return sAdvertisingId != null ? sAdvertisingId.getAdvertisingTrackingId() : "";
        }

        static boolean isLimitedAdTracking() {
            return sAdvertisingId != null && sAdvertisingId.isLimitedAdTracking();
        }

        static String getIMEI() {
            return IMEI != null ? IMEI.getAdvertisingTrackingId() : null;
        }
    }
}
