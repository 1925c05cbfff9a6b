package com.zenrovik.ads;

import static com.zenrovik.ads.Ads.app;
import static com.zenrovik.ads.Ads.await;
import static com.zenrovik.ads.Ads.campaign;
import static com.zenrovik.ads.Ads.ecpmData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.zenrovik.adserver.AdServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private AdServer server;
    private final Ads.Events events = new Ads.Events();

    @Before
    public void setUp() throws Exception {
        // restart nulls the SDK's listener, so the listener has to be added again after it.
        server = Ads.restart();
        // A fetch_time of 0 marks the data as old, so the SDK asks for the eCPM list.
        server.setEcpmData(ecpmData(10.0, "mopub_network", 4.0, 0));
        WudiRewardedVideos.addRewardedVideoListener(events);
    }

    private void init(SdkInitializedListener listener) {
        // Makes the SDK generate its own advertising id, which starts with "wudi_".
        Ads.noPlayServices();
        WudiAd.init(app(), listener);
    }

    private String idfa(String path) {
        // Reads the idfa sent with the first request the server recorded on that path.
        return server.requests(path).get(0).params.get("idfa");
    }

    @Test
    public void initFetchesListsAndDownloadsEachVideo() throws Exception {
        // Two campaigns with their media, so two loaded events are expected.
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "," + campaign("5.0", "com.game.b", 0) + "]");
        final boolean[] onMain = {false};
        // The callback notes whether it ran on the main looper.
        init(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());

        await(() -> events.count("loaded") == 2);
        assertTrue(onMain[0]);
        assertTrue(WudiRewardedVideos.hasRewardedVideo());
        assertTrue(idfa("reward_video/list").startsWith("wudi_"));
        assertEquals("android", server.requests("reward_video/list").get(0).params.get("platform"));
        // The fetched eCPM list is kept in shared preferences "wudi.prop" under "ecpm_list".
        assertTrue(app().getSharedPreferences("wudi.prop", Context.MODE_PRIVATE).getString("ecpm_list", "").contains("mopub_network"));

        AtomicInteger again = new AtomicInteger();
        // A second init calls its listener at once, as again is read without running the looper,
        // and after settling no second list request has been made.
        WudiAd.init(app(), again::incrementAndGet);
        assertEquals(1, again.get());
        Ads.settle();
        assertEquals(1, server.requests("reward_video/list").size());
    }

    @Test
    public void playServicesGiveTheAdvertisingId() throws Exception {
        // Answers as the Play services advertising id service: transaction code 1 returns a fixed
        // id, any other code gets an int 0.
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        Intent intent = new Intent(Ads.GMS_ACTION).setPackage("com.google.android.gms");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), binder);
        // noPlayServices isn't called, so the service bound above supplies the id.
        WudiAd.init(app());
        await(() -> !server.requests("reward_video/list").isEmpty());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", idfa("reward_video/list"));
    }

    @Test
    public void generatedIdIsKeptAcrossStarts() throws Exception {
        init(null);
        await(() -> !server.requests("reward_video/list").isEmpty());
        String first = idfa("reward_video/list");

        // restart clears the id held in AdvertisingId's holder, so getting the same id back shows
        // it is read from storage.
        Ads.restart();
        init(null);
        await(() -> !server.requests("reward_video/list").isEmpty());
        assertTrue(first.startsWith("wudi_"));
        assertEquals(first, idfa("reward_video/list"));
    }

    @Test
    public void biddingOnlyBelowReferAndOnlyForABetterCampaign() throws Exception {
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "," + campaign("5.0", "com.game.b", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 2);

        // A network missing from the eCPM list gives -1.0.
        assertEquals(4.0, WudiRewardedVideos.getNetworkEcpm("mopub_network"), 0);
        assertEquals(-1.0, WudiRewardedVideos.getNetworkEcpm("unknown"), 0);
        // The best campaign is 5.0: a bid of 4.9 is beaten by it, a bid of 5.0 is not beaten, so
        // only 4.9 finds a video.
        assertTrue(WudiRewardedVideos.hasRewardedVideo(4.9));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(5.0));
    }

    @Test
    public void bidAtOrAboveReferIsRefused() throws Exception {
        // Refer value 3.0 with a campaign worth 50.0: bids of 2.9, 3.0 and 3.1 show that refer
        // caps the bid whatever the campaign is worth.
        server.setEcpmData(ecpmData(3.0, "mopub_network", 4.0, 0));
        server.setCampaigns("[" + campaign("50.0", "com.game.a", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 1);
        assertTrue(WudiRewardedVideos.hasRewardedVideo(2.9));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(3.0));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(3.1));
    }

    @Test
    public void ecpmListIsRestoredFromPreferences() throws Exception {
        // A fetch_time of the current second makes the saved list fresh, so no ecpm/list request
        // is expected.
        long now = System.currentTimeMillis() / 1000;
        app().getSharedPreferences("wudi.prop", Context.MODE_PRIVATE).edit()
                .putString("ecpm_list", ecpmData(10.0, "saved_network", 7.5, now)).commit();
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 1);
        assertEquals(7.5, WudiRewardedVideos.getNetworkEcpm("saved_network"), 0);
        assertTrue(server.requests("ecpm/list").isEmpty());
    }

    @Test
    public void campaignWithoutMediaIsNotOffered() throws Exception {
        // Same fields as a campaign but no media object; it must not load or be offered.
        String noMedia = "{\"ecpm\":\"9.0\",\"bundle_id\":\"com.game.none\",\"campaign_id\":9,\"sub_task_id\":99,\"end_type\":0}";
        server.setCampaigns("[" + noMedia + "," + campaign("2.0", "com.game.a", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 1);
        assertTrue(WudiRewardedVideos.hasRewardedVideo(1.0));
        // 1.0 finds the 2.0 campaign, while 5.0 would need the 9.0 one, which isn't offered.
        assertFalse(WudiRewardedVideos.hasRewardedVideo(5.0));
    }

    @Test
    public void installedAppIsDislikedAndNotOffered() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.game.installed";
        // Installs the package that the 9.0 campaign advertises.
        shadowOf(app().getPackageManager()).installPackage(installed);
        server.setCampaigns("[" + campaign("9.0", "com.game.installed", 0) + "," + campaign("2.0", "com.game.a", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 1 && !server.requests("reward_video/dislike").isEmpty());

        // The dislike request lists installed bundles as a JSON array.
        assertEquals("[\"com.game.installed\"]", server.requests("reward_video/dislike").get(0).params.get("installed"));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(5.0));
        // After settling, still only one load, so the installed app's campaign isn't loaded later.
        Ads.settle();
        assertEquals(1, events.count("loaded"));
    }

    @Test
    public void serverErrorCodeIsRetriedAfterAMinute() throws Exception {
        // A 500 code from the server on a successful HTTP reply.
        server.setCode(500);
        init(null);
        await(() -> server.requests("reward_video/list").size() == 1);
        // Advancing the clock is only meaningful once the retry is scheduled.
        Ads.awaitScheduled();
        server.setCode(0);
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> events.count("loaded") == 1);
        assertEquals(2, server.requests("reward_video/list").size());
    }

    @Test
    public void ecpmListErrorCodeRetriesTheEcpmListAlone() throws Exception {
        // Only the eCPM request fails; the campaign list succeeds.
        server.setEcpmCode(500);
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "]");
        init(null);
        await(() -> events.count("loaded") == 1 && server.requests("ecpm/list").size() == 1);
        Ads.awaitScheduled();
        server.setEcpmCode(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> WudiRewardedVideos.getNetworkEcpm("mopub_network") == 4.0);
        Ads.settle();
        // The campaign list isn't requested again when only the eCPM list is retried.
        assertEquals(1, server.requests("reward_video/list").size());
        assertTrue(WudiRewardedVideos.hasRewardedVideo());
    }

    @Test
    public void httpFailureIsRetriedAfterAMinute() throws Exception {
        // An HTTP-level failure, unlike the error code in the body tested above.
        server.setHttpStatus(503);
        init(null);
        await(() -> server.requests("reward_video/list").size() == 1);
        Ads.awaitScheduled();
        server.setHttpStatus(200);
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "]");
        // At 59 seconds the retry hasn't fired; the extra second makes 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Ads.settle();
        assertEquals(1, server.requests("reward_video/list").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> events.count("loaded") == 1);
        assertEquals(2, server.requests("reward_video/list").size());
    }

    @Test
    public void unverifiableDownloadIsRetriedOnceThenDropped() throws Exception {
        server.setCampaigns("[" + campaign("2.0", "com.game.a", 0) + "]");
        String video = Ads.lastVideo();
        // The server leaves out the video's length, so the download can't be checked.
        server.omitLength(video);
        init(null);
        // One try and one retry make two requests; settling then shows no third.
        await(() -> server.requests(video).size() == 2);
        Ads.settle();
        assertEquals(2, server.requests(video).size());
        assertEquals(0, events.count("loaded"));
        // The failed file is removed from the cache.
        assertFalse(Ads.cached(video).exists());
        assertFalse(WudiRewardedVideos.hasRewardedVideo());
    }
}
