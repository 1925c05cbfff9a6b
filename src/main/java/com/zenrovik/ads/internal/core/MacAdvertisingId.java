package com.zenrovik.ads.internal.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.cache.WudiPre;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class MacAdvertisingId implements AdvertisingId {

    private final static String TAG = "MacAdvertisingId";

    private final String mac;

    MacAdvertisingId(Context context) {
        this.mac = getMac(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return mac;
    }

    private String getMac(Context context) {
        String m;
        if (Build.VERSION.SDK_INT < 23) {
            m = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT < 24) {
            m = getMacAddress();
        } else {
            m = getMacFromHardware();
        }
        Log.d(TAG, "device mac address = " + m);
        if (TextUtils.isEmpty(m)) {
            String cachedId = WudiPre.getAdvertisingId();
            if (TextUtils.isEmpty(cachedId)) {
                m = "wudi_" + UUID.randomUUID().toString();
                WudiPre.setAdvertisingId(m);
            } else {
                m = cachedId;
            }
        } else {
            WudiPre.setAdvertisingId(m);
        }
        return m;
    }

    private static String getMacDefault(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
        if (info == null) {
            return mac;
        }

        mac = info.getMacAddress();

        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    private static String getMacAddress() {
        String mac = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat/sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
        return mac;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder resBuf = new StringBuilder();
                for (byte b : macBytes) {
                    resBuf.append(String.format("%02X:", b));
                }

                if (!TextUtils.isEmpty(resBuf)) {
                    resBuf.deleteCharAt(resBuf.length() - 1);
                }
                return resBuf.toString();
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
        return "";
    }

    @Override
    public boolean isLimitedAdTracking() {
        return false;
    }
}
