package com.zenrovik.ads.internal.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenrovik.ads.internal.Log;

class IMEIAdvertisingId implements AdvertisingId {

    private static final String TAG = "IMEIAdvertisingId";

    private final String imei;

    IMEIAdvertisingId(Context context) {
        imei = getPhoneIMEI(context);
    }

    private String getPhoneIMEI(Context context) {
        final String imei;
        if (context.checkPermission("android.permission.READ_PHONE_STATE",
                android.os.Process.myPid(), android.os.Process.myUid()) == 0) {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String s = "";
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    s = tm.getImei();
                } else {
                    s = tm.getDeviceId();
                }

            } catch (Throwable throwable) {
                Log.printStackTrace(throwable);
            }
            imei = s;
        } else {
            imei = "";
        }
        Log.d(TAG, "device imei = " + imei);
        return imei;
    }

    @Override
    public String getAdvertisingTrackingId() {
        return imei;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return false;
    }
}
