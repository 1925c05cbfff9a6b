/*
 * Bridges a Unity host to Android services by finding the running Unity activity through
 * reflection and using it as the context for a READ_PHONE_STATE permission check, AppLog analytics
 * setup and event logging, and a WeChat helper. InitActivity must run before regToWx or
 * wxAuthorization, because it creates wxHelper and those calls would otherwise hit a null
 * reference. The permission calls share permissionState, so IsReadPhoneStatePermission has to run
 * before RequestReadPhoneStatePermission does anything. GetOaid only reads the value that
 * MiitHelper stores asynchronously.
 */
package com.JC.cnaccesslib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CNAccess {
    static final String TAG = "UnityPlayerActivity";
    private static String UnityGoName = "PluginGameObject";

    private Activity _unityActivity;
    private static Application m_App;

    /**
     * Lazily reads the static currentActivity field of UnityPlayer and caches it; it also caches
     * the Application. If the class or field is missing, the exception is swallowed and null is
     * returned to every caller.
     */
    Activity getActivity() {
        if (_unityActivity == null) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) cls.getDeclaredField("currentActivity").get(cls);
                m_App = _unityActivity.getApplication();
            } catch (ClassNotFoundException ignore) {

            } catch (IllegalAccessException ignore) {

            } catch (NoSuchFieldException ignore) {

            }
        }
        return _unityActivity;
    }

    private Activity _wxActivity;

    Activity getWxActivity() {
        if (_wxActivity == null) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.happydice.fun.wxapi");
                _wxActivity = (Activity) cls.getDeclaredField("currentActivity").get(cls);

            } catch (ClassNotFoundException ignore) {

            } catch (IllegalAccessException ignore) {

            } catch (NoSuchFieldException ignore) {

            }
        }
        return _unityActivity;
    }

    public String GetOaid() {
        // The OAID arrives asynchronously from MiitHelper, so this returns an empty string until
        // that callback has run.
        return MiitHelper.oaid != null ? MiitHelper.oaid : "";
    }


    public void InitActivity() {
        getActivity();

        // Resets to the unchecked state so that a request needs a fresh IsReadPhoneStatePermission
        // call.
        permissionState = 0;
        wxHelper = new WXHelper();
        wxHelper.manager = this;
    }

    /**
     * 0 means not checked yet, 1 means a check found the permission missing, and 2 means it was
     * granted.
     */
    int permissionState = 0;

    public static final int REQUEST_READ_PHONE_STATE = 1;

    public boolean IsReadPhoneStatePermission() {
        boolean result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (result) {
            permissionState = 2;
        } else {
            permissionState = 1;
        }
        return result;
    }

    public void RequestReadPhoneStatePermission() {
        // Only a state of 1 proceeds, so a request before any check (0) or after a grant (2) is
        // ignored.
        if (permissionState != 1) {
            return;
        }
        // The permission dialog request is posted to the activity's UI thread with request code 1.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);
            }
        });
    }

    public void InitRanger(String appid, String channel, boolean isDebug) {
        Log.i(TAG, "run: 巨量初始化开始 -- appid:" + appid + " -- channel:" + channel);
        InitConfig config = new InitConfig(appid, channel);
        config.setUriConfig(0);
        if (isDebug) {
            AppLog.setEnableLog(true);
        }
        config.setEnablePlay(true);
        AppLog.init(getActivity(), config);
        // These fixed values, level 8 and gender "female", are set as custom header info for
        // AppLog.
        HashMap customHeaderInfo = new HashMap();
        customHeaderInfo.put("level", 8);
        customHeaderInfo.put("gender", "female");
        AppLog.setHeaderInfo(customHeaderInfo);
    }

    public void RangerLog(String logname) {
        JSONObject property = new JSONObject();
        try {
            property.put("logname", logname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "RangerLog: " + logname);
        AppLog.onEventV3(logname, property);
    }

    private WXHelper wxHelper;

    public void regToWx(String appid) {
        wxHelper.regToWx(appid);
    }

    public void wxAuthorization() {
        wxHelper.wxAuthorization();
    }
}
