/*
 * Persists SDK state (advertising id, a generated UUID, the last seen SDK version, an ecpm list
 * string and an age-collected flag) in the one private SharedPreferences file named by PROP_NAME.
 * Every public accessor goes through the package-private typed get/set helpers, and each helper
 * fetches the preferences from WudiAd.getContext(), so the SDK context must be set before any
 * call. All writes use apply(), so the in-memory value changes at once and the disk write happens
 * in the background.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;

import com.zenrovik.ads.WudiAd;

import java.util.UUID;

public class WudiPre {
    private static final String PROP_NAME = "wudi.prop";

    private WudiPre() {

    }

    public static void setAdvertisingId(String advertisingTrackingId) {
        setString("advertising_id", advertisingTrackingId);
    }

    public static String getAdvertisingId() {
        return getString("advertising_id", null);
    }

    /**
     * The UUID is created on the first call and stored, so later calls return the same value until
     * the preferences are cleared.
     */
    public static String getRandom_uuid() {
        String random_uuid = getString("random_uuid", null);
        if (random_uuid == null) {
            random_uuid = UUID.randomUUID().toString();
            setString("random_uuid", random_uuid);
        }
        return random_uuid;
    }

    /**
     * Returns the value stored before this call and then records 12, so the first call returns 0
     * and every later call returns 12; a caller can compare the result with 12 to spot a first run
     * or a version change.
     */
    public static int getVersion(){
        int version = getInt("sdk_version", 0);
        if(version != 12){
            setInt("sdk_version", 12);
        }
        return version;
    }

    public static void setEcpmList(String ecpmList) {
        setString("ecpm_list", ecpmList);
    }


    public static String getEcpmList() {
        return getString("ecpm_list", null);
    }

    public static boolean isAgeCollected() {
        return getBoolean("age_collected", false);
    }

    /**
     * Only ever stores true; nothing here resets the flag.
     */
    public static void setAgeCollected(){
        setBoolean("age_collected", true);
    }

    static void setBoolean(String key, boolean value){
        WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    static boolean getBoolean(String key, boolean defValue){
        return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    static void setInt(String key, int value){
        WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    static int getInt(String key, int defValue){
        return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    static void setString(String key, String value){
        WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static String getString(String key, String defValue){
        return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

}
