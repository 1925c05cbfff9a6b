/*
 * Robolectric tests of the MoPub bridge: ForwardingMopubRewardedVideos sits between the game's
 * MoPubRewardedVideoListener and both MoPub and the ad SDK. setUp starts MoPub's manager on a
 * built activity and installs the bridge's listener, which reports to the game's listener; eCPM
 * data values net_low at 3.0 and net_high at 8.0. Units are loaded through TestNetwork, and the ad
 * SDK's campaign is worth 5.0, so the tests show which side plays, how availability is reported
 * and what network id a unit gives. The last test drives MoPubRewardedVideoListenerWrapper
 * directly.
 */
package com.zenrovik.ads.mopub;

import static com.zenrovik.ads.Ads.app;
import static com.zenrovik.ads.Ads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.HyprMXRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.TestNetwork;
import com.zenrovik.ads.Ads;
import com.zenrovik.ads.R;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.adserver.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MopubTest {
    private AdServer server;
    private final Game game = new Game();

    /** The game's MoPub listener. */
    static class Game implements MoPubRewardedVideoListener {
        /**
         * Events are kept as "name:unit" strings, so tests compare the whole sequence at once.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            events.add("loaded:" + adUnitId);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            events.add("failed:" + adUnitId);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            events.add("started:" + adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            events.add("error:" + adUnitId);
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            events.add("clicked:" + adUnitId);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            events.add("closed:" + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            // The reward amount is added so tests can check what was given.
            events.add("completed:" + adUnitIds + ":" + reward.getAmount());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Ads.restart();
        Ads.noPlayServices();
        server.setEcpmData("{\"refer_value\":10.0,\"fetch_time\":0,\"list\":["
                + "{\"network_id\":\"net_low\",\"worth\":3.0},{\"network_id\":\"net_high\",\"worth\":8.0}]}");
        // TestNetwork.shown is static and would keep earlier tests' shows.
        TestNetwork.shown.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.updateActivity(activity);
        // The game's listener gets MoPub's events and the ad SDK's through the bridge.
        MoPubRewardedVideos.setRewardedVideoListener(ForwardingMopubRewardedVideos.init(game));
    }

    private void loadWudi() throws Exception {
        server.setCampaigns("[" + Ads.campaign("5.0", "com.game.w", 0) + "]");
        WudiAd.init(app());
        // The ad SDK's load reaches the game under the unit id "wudi_network".
        await(() -> game.events.contains("loaded:wudi_network"));
    }

    private void load(String adUnit, Class<? extends TestNetwork> adapter, String networkId) throws Exception {
        TestNetwork.load(app(), adUnit, adapter, networkId);
        // Runs MoPub's callbacks for the delivered response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adSdkEventsReachTheGameAsWudiNetwork() throws Exception {
        loadWudi();
        // No MoPub ad is loaded for this unit, so the ad SDK plays.
        ForwardingMopubRewardedVideos.showRewardedVideo("unit_without_ads");
        Activity player = Ads.started().get();
        Ads.playToEnd();
        player.findViewById(R.id.wudi_close).performClick();
        // The SDK's events arrive as MoPub events for wudi_network, with a reward amount of 1.
        assertEquals("[loaded:wudi_network, started:wudi_network, completed:[wudi_network]:1, closed:wudi_network]",
                game.events.toString());
    }

    @Test
    public void availabilityFromMopubHyprmxStatusOrTheAdSdk() throws Exception {
        assertFalse(ForwardingMopubRewardedVideos.hasRewardedVideo("unit_none"));
        load("unit_m2", TestNetwork.class, "net_low");
        assertTrue(ForwardingMopubRewardedVideos.hasRewardedVideo("unit_m2"));

        load("unit_hyprmx", HyprMXRewardedVideo.class, "net_h");
        assertTrue(ForwardingMopubRewardedVideos.hasRewardedVideo("unit_hyprmx"));
        MoPubRewardedVideos.showRewardedVideo("unit_hyprmx");
        shadowOf(Looper.getMainLooper()).idle();
        // MoPub still reports the HyprMX unit as ready after showing it, but the bridge reports it
        // as used.
        assertTrue(MoPubRewardedVideos.hasRewardedVideo("unit_hyprmx"));
        assertFalse(ForwardingMopubRewardedVideos.hasRewardedVideo("unit_hyprmx"));

        loadWudi();
        // A set counts as available when the ad SDK has a campaign, even though neither MoPub unit
        // has one.
        assertTrue(ForwardingMopubRewardedVideos.hasRewardedVideo(new HashSet<>(Arrays.asList("unit_none", "unit_hyprmx"))));
    }

    @Test
    public void adSdkShowsWhereItOutbidsTheNetwork() throws Exception {
        loadWudi();
        // The SDK's 5.0 beats net_low's 3.0, so the player activity starts and no adapter shows.
        load("unit_low", TestNetwork.class, "net_low");
        ForwardingMopubRewardedVideos.showRewardedVideo("unit_low");
        Ads.started();
        assertTrue(TestNetwork.shown.isEmpty());
    }

    @Test
    public void mopubShowsWhereTheNetworkOutbidsTheAdSdk() throws Exception {
        loadWudi();
        // net_high's 8.0 beats the SDK's 5.0, so the adapter shows and no activity starts.
        load("unit_high", TestNetwork.class, "net_high");
        ForwardingMopubRewardedVideos.showRewardedVideo("unit_high");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("net_high"), TestNetwork.shown);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ofSeveralUnitsTheHighestEcpmNetworkIsTried() throws Exception {
        loadWudi();
        load("unit_a", TestNetwork.class, "net_low");
        load("unit_b", TestNetwork.class, "net_high");
        // Of unit_a at 3.0 and unit_b at 8.0, only net_high is shown.
        ForwardingMopubRewardedVideos.showRewardedVideo(new HashSet<>(Arrays.asList("unit_a", "unit_b")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("net_high"), TestNetwork.shown);
    }

    @Test
    public void networkIdOfTheLoadedAdapter() throws Exception {
        load("unit_id", TestNetwork.class, "net_low");
        load("unit_hyprmx_id", HyprMXRewardedVideo.class, "net_x");
        assertEquals("net_low", MopubUtils.getRewardedVideoNetworkId("unit_id"));
        // For HyprMX the id comes from the adapter's distributorId, which adds "hyprmx_" in front
        // of the network id.
        assertEquals("hyprmx_net_x", MopubUtils.getRewardedVideoNetworkId("unit_hyprmx_id"));
        // A unit with no loaded adapter gives "NONE".
        assertEquals("NONE", MopubUtils.getRewardedVideoNetworkId("unit_unknown"));
    }

    @Test
    public void wrapperPassesOneClosePerStartAndRemembersCompletion() {
        MoPubRewardedVideoListenerWrapper wrapper = new MoPubRewardedVideoListenerWrapper(game);
        wrapper.onRewardedVideoLoadSuccess("u");
        wrapper.onRewardedVideoStarted("u");
        assertFalse(wrapper.isCompleted("u"));
        wrapper.onRewardedVideoCompleted(Collections.singleton("u"), MoPubReward.success("coin", 2));
        assertTrue(wrapper.isCompleted("u"));
        wrapper.onRewardedVideoClosed("u");
        // The second close, with no start between, doesn't reach the game.
        wrapper.onRewardedVideoClosed("u");
        // A new start clears the completion remembered for the unit.
        wrapper.onRewardedVideoStarted("u");
        assertFalse(wrapper.isCompleted("u"));
        wrapper.onRewardedVideoClosed("u");
        assertEquals("[loaded:u, started:u, completed:[u]:2, closed:u, started:u, closed:u]", game.events.toString());
    }
}
