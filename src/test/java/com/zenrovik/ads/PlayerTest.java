package com.zenrovik.ads;

import static com.zenrovik.ads.Ads.app;
import static com.zenrovik.ads.Ads.await;
import static com.zenrovik.ads.Ads.campaign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.image.RoundedCorners;
import com.zenrovik.adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private AdServer server;
    private final Ads.Events events = new Ads.Events();

    @Before
    public void setUp() throws Exception {
        server = Ads.restart();
        // Without Play services the advertising id is generated, so no binding is needed.
        Ads.noPlayServices();
        server.setEcpmData(Ads.ecpmData(10.0, "mopub_network", 4.0, 0));
        WudiRewardedVideos.addRewardedVideoListener(events);
    }

    private void load(String campaign) throws Exception {
        server.setCampaigns("[" + campaign + "]");
        WudiAd.init(app());
        // Returns once the campaign and its media are loaded, so a show can start at once.
        await(() -> events.count("loaded") == 1);
    }

    @Test
    public void playsReportsShowsImageEndCardClicksAndCloses() throws Exception {
        String campaign = campaign("2.0", "com.game.a", 0);
        load(campaign);
        WudiRewardedVideos.showRewardedVideo();
        ActivityController<PlayerActivity> controller = Ads.started();
        PlayerActivity activity = controller.get();

        // A second show while the player is up starts no activity.
        WudiRewardedVideos.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        await(() -> !server.requests("report/impression").isEmpty());
        // The impression is reported with the campaign's sub_task_id.
        assertEquals(String.valueOf(new JSONObject(campaign).getLong("sub_task_id")),
                server.requests("report/impression").get(0).params.get("sub_task_id"));
        assertEquals("[loaded, started]", events.events.toString());

        Ads.playToEnd();
        // Completion is the third event, after loaded and started.
        assertEquals("completed", events.events.get(2));
        ImageView endCard = activity.findViewById(R.id.wudi_end_card_image);
        ImageView icon = activity.findViewById(R.id.wudi_end_card_icon);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        // The icon carries a RoundedCorners tag for its shape.
        assertTrue(icon.getTag() instanceof RoundedCorners);
        // The end card and icon images load asynchronously, so the test waits for both drawables.
        await(() -> endCard.getDrawable() != null && icon.getDrawable() != null);

        endCard.performClick();
        // A click opens the market page of the campaign's bundle id.
        assertEquals("market://details?id=com.game.a", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.wudi_close).performClick();
        assertEquals("[loaded, started, completed, clicked, closed]", events.events.toString());
        assertTrue(activity.isFinishing());

        // Once the activity is destroyed, a new show starts another activity.
        controller.pause().stop().destroy();
        WudiRewardedVideos.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void biddingShowOnlyBelowRefer() throws Exception {
        load(campaign("5.0", "com.game.a", 0));
        // 12.0 is at or above the refer value of 10.0, so nothing is shown.
        WudiRewardedVideos.showRewardedVideo(12.0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // 3.0 is below refer and below the campaign's 5.0, so the player starts.
        WudiRewardedVideos.showRewardedVideo(3.0);
        Ads.started();
        assertEquals("[loaded, started]", events.events.toString());
    }

    @Test
    public void htmlEndCardIsPreloadedAndServedFromTheCache() throws Exception {
        // End type 1 gives an HTML end card that links to the market.
        String campaign = campaign("2.0", "com.game.h", 1);
        String endCard = new JSONObject(campaign).getJSONObject("media").getString("end_card");
        load(campaign);
        WudiRewardedVideos.showRewardedVideo();
        File cache = new File(app().getCacheDir(), "wudi_webview_cache");
        // The HTML is written to the WebView cache after the show and before the player starts;
        // the test waits for a name containing ".1".
        await(() -> cache.list() != null && String.join(",", cache.list()).contains(".1"));
        PlayerActivity activity = Ads.started().get();
        Ads.playToEnd();

        WebView web = activity.findViewById(R.id.wudi_end_card_web);
        // The WebView loads the end card's own URL, not a file path; its content comes through the
        // client's interception.
        assertEquals(endCard, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client answers the request from the cache, and the server saw only one request for
        // that file, the preload.
        WebResourceResponse response = client.shouldInterceptRequest(web, endCard);
        try (Reader reader = new InputStreamReader(response.getData(), "UTF-8")) {
            char[] html = new char[6];
            reader.read(html);
            assertEquals("<html>", new String(html));
        }
        assertEquals(1, server.requests(endCard.substring(endCard.lastIndexOf('/'))).size());

        // A market link is handled by the client, which starts the market activity and reports a
        // click.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.game.h"));
        assertEquals("market://details?id=com.game.h", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[loaded, started, completed, clicked]", events.events.toString());
    }

    @Test
    public void unplayableMediaIsDeletedAndThePlayerCloses() throws Exception {
        load(campaign("2.0", "com.game.a", 0));
        File video = Ads.cached(Ads.lastVideo());
        // Truncates the cached video to zero bytes, so the player can't play it.
        new FileOutputStream(video).close();
        WudiRewardedVideos.showRewardedVideo();
        PlayerActivity activity = Ads.started().get();

        // The player finishes, deletes the file and never reports a start.
        assertTrue(activity.isFinishing());
        assertFalse(video.exists());
        assertEquals("[loaded]", events.events.toString());
        await(() -> !server.requests("/api/log").isEmpty());
        // The failure is logged to the server as a PlayerError event.
        assertEquals("PlayerError", server.requests("/api/log").get(0).params.get("event"));
    }
}
