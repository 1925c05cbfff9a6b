package com.mopub.mobileads;

import android.app.Activity;

import java.util.Map;

/** HyprMX's adapter, as far as the mediation code looks at it: its class and its distributorId. */
public class HyprMXRewardedVideo extends TestNetwork {
    private String distributorId;

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Set before the super call, which reports the load; network_id "net_x" gives
        // "hyprmx_net_x".
        distributorId = "hyprmx_" + serverExtras.get("network_id");
        super.loadWithSdkInitialized(activity, localExtras, serverExtras);
    }
}
