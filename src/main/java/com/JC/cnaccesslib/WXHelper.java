/*
 * Wraps the WeChat API for CNAccess. regToWx creates and registers an IWXAPI using the manager's
 * activity, and registers it again whenever the refresh broadcast arrives. wxAuthorization then
 * sends a login request with the snsapi_userinfo scope. manager must be set and regToWx called
 * before wxAuthorization, since api is null until then.
 */
package com.JC.cnaccesslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
    public IWXAPI api;

    public CNAccess manager;

    public void regToWx(final String appid) {
        api = WXAPIFactory.createWXAPI(manager.getActivity(), appid, true);
        api.registerApp(appid);
        BroadcastReceiver wxOpenApp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("UnityPlayerActivity", "onReceive: _id");
                api.registerApp(appid);
            }
        };
        // Each call to regToWx registers another receiver on the activity.
        manager.getActivity().registerReceiver(wxOpenApp, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void wxAuthorization() {
        // When the WeChat client is absent, only a short toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Log.e("test", "-------您还未安装微信客户端-----------");
            Toast.makeText(manager.getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("test", "-------send oauth request-----------");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }
}
