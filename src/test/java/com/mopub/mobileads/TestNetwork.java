/*
 * Stands in for a mediated network's rewarded-video adapter so tests can get MoPub to load and
 * show an ad without reaching MoPub's servers. The static load builds the unit's ad loader and
 * hands it a ready-made ad response that names an adapter class and carries a network id in its
 * server extras. When MoPub runs that adapter, loadWithSdkInitialized keeps the id, marks the ad
 * ready and reports the load to MoPub's manager. showVideo records the id in shown and reports a
 * start, so a test can see which network played.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.common.LifecycleListener;
import com.mopub.network.AdLoader;
import com.mopub.network.AdResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A mediated network's adapter, as MoPub loads one from an ad response; MoPub's servers can't be had. */
public class TestNetwork extends CustomEventRewardedVideo {
    /**
     * Shared by every adapter instance and never cleared here, so a test must clear it before
     * loading.
     */
    public static final List<String> shown = new ArrayList<>();
    private String networkId;
    private boolean loaded;

    /** MoPub's ad loader for the unit delivers an ad response that names this adapter, as MoPub's server would. */
    public static void load(Context context, String adUnit, Class<? extends TestNetwork> adapter, String networkId) throws Exception {
        // The loader is registered in the manager's mapping under the unit, where a real ad
        // request would leave it.
        RewardedAdsLoaders loaders = MoPubRewardedVideoManager.getAdRequestStatusMapping();
        // The host is under the reserved .invalid domain, so no request could reach a server.
        AdLoaderRewardedVideo loader = new AdLoaderRewardedVideo("https://ads.mopub.invalid/m/ad", AdFormat.REWARDED_VIDEO,
                adUnit, context, loaders.new RewardedVideoRequestListener(adUnit));
        loaders.getLoadersMap().put(adUnit, loader);
        // deliverResponse isn't public, so reflection opens it to push the response in as if the
        // server had sent it.
        Method deliver = AdLoader.class.getDeclaredMethod("deliverResponse", AdResponse.class);
        deliver.setAccessible(true);
        // Server extras carry only network_id; the custom event class name tells MoPub which
        // adapter to create.
        deliver.invoke(loader, new AdResponse.Builder()
                .setAdUnitId(adUnit)
                .setAdType("custom")
                .setCustomEventClassName(adapter.getName())
                .setServerExtras(Collections.singletonMap("network_id", networkId))
                .build());
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // The adapter has no activity lifecycle to follow.
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // There is no network SDK to start.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A missing network_id leaves networkId null, which getAdNetworkId then returns.
        networkId = serverExtras.get("network_id");
        // Nothing resets this, so the adapter still reports a video after showVideo.
        loaded = true;
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(getClass(), networkId);
    }

    @Override
    protected String getAdNetworkId() {
        return networkId;
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected boolean hasVideoAvailable() {
        return loaded;
    }

    @Override
    protected void showVideo() {
        shown.add(networkId);
        // MoPub learns of the start under the same class and id that the load reported.
        MoPubRewardedVideoManager.onRewardedVideoStarted(getClass(), networkId);
    }
}
