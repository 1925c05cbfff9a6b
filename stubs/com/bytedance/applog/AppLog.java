// Stand-in for ByteDance's AppLog analytics SDK (not served): it sends nothing anywhere and writes
// each event, with the app id, channel and header that it was given, to Logcat.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";
    private static InitConfig sConfig;
    private static HashMap<String, Object> sHeader = new HashMap<>();
    private static boolean sEnableLog;

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        Log.i(TAG, "init appid=" + config.appId + " channel=" + config.channel + " uri_config=" + config.uriConfig
                + " play=" + config.enablePlay + " log=" + sEnableLog);
    }

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        sHeader = header;
    }

    public static void onEventV3(String event, JSONObject params) {
        if (sConfig == null) {
            Log.w(TAG, "onEventV3 before init: " + event);
            return;
        }
        Log.i(TAG, "event appid=" + sConfig.appId + " channel=" + sConfig.channel
                + " header=" + new JSONObject(sHeader) + " name=" + event + " params=" + params);
    }
}
