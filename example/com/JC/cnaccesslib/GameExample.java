/*
 * Drives the game-side flow in one Robolectric test and prints each step with a "[game]" prefix.
 * startAdServer fills a local AdServer with two campaigns and their media. Its base URL goes into
 * the "wudi.base_url" system property before LaunchActivity and the ad SDKs are started. The test
 * then calls CNAccess as the game does, installs a rewarded-video listener built from
 * gameListener, starts WudiAd and polls the main looper until gameListener sets loaded. After that
 * it shows the ad, builds the requested PlayerActivity by hand, plays it to its end card, clicks
 * the card and the close button, and lists every request the server saw.
 */
package com.JC.cnaccesslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.zenrovik.ads.R;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.mopub.ForwardingMopubRewardedVideos;
import com.zenrovik.adserver.AdServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric) creates MyApp and starts LaunchActivity, then this does what the
 * Unity game's scripts do, against the ad-server stand-in on 127.0.0.1. Run it with
 * mvn -B test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Unit id the test asks hasRewardedVideo about and then shows.
     */
    private static final String AD_UNIT = "game_rewarded_unit";
    /**
     * Set only by onRewardedVideoLoadSuccess and polled by idleUntilLoaded; nothing resets it once
     * it is true.
     */
    private boolean loaded;

    /**
     * Each callback prints its arguments, and only load success changes state. A load failure
     * therefore appears as a printed line followed by idleUntilLoaded's timeout.
     */
    private final MoPubRewardedVideoListener gameListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            loaded = true;
            print("listener: onRewardedVideoLoadSuccess " + adUnitId);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            print("listener: onRewardedVideoLoadFailure " + adUnitId + " " + errorCode);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            print("listener: onRewardedVideoStarted " + adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            print("listener: onRewardedVideoPlaybackError " + adUnitId + " " + errorCode);
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            print("listener: onRewardedVideoClicked " + adUnitId);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            print("listener: onRewardedVideoClosed " + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            print("listener: onRewardedVideoCompleted " + adUnitIds + " reward " + reward.getLabel() + " x" + reward.getAmount());
        }
    };

    /**
     * The "[game]" prefix sets these lines apart from the Android log lines that ShadowLog.stream
     * also sends to standard output.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Test
    public void runGame() throws Exception {
        // Routes every android.util.Log call made under Robolectric to standard output, so SDK
        // logs interleave with the printed steps.
        ShadowLog.stream = System.out;
        AdServer server = startAdServer();
        // The server's base URL is handed over through this system property, set before
        // LaunchActivity, CNAccess or either ad SDK is touched.
        System.setProperty("wudi.base_url", server.baseUrl());

        // Android starts the app and Unity's launcher activity; this device has no Google Play services.
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService call for this action fails, so an advertising-id lookup through it gets
        // no connection.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // setup() takes LaunchActivity through create, start and resume; later steps read its
        // permission requests and pass it to both ad SDKs.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        CNAccess access = new CNAccess();
        // InitActivity comes first, as in CNAccessTest.startGame, so the calls below work against
        // the game's current activity.
        access.InitActivity();
        print("GetOaid() = \"" + access.GetOaid() + "\"");
        // The check must come first: CNAccessTest shows that RequestReadPhoneStatePermission asks
        // for nothing until this check has returned false. Without a request,
        // getLastRequestedPermission below would be null.
        print("IsReadPhoneStatePermission() = " + access.IsReadPhoneStatePermission());
        access.RequestReadPhoneStatePermission();
        print("RequestReadPhoneStatePermission() asked for "
                + String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        access.InitRanger("164000", "example_channel", true);
        access.RangerLog("game_start");
        access.regToWx("wx0123456789abcdef");
        access.wxAuthorization();
        // With no WeChat client installed, wxAuthorization shows a toast instead of sending an
        // auth request, and that text is printed here.
        print("wxAuthorization() showed the toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        MoPubRewardedVideoManager.init(activity);
        // The listener given to MoPub is whatever ForwardingMopubRewardedVideos.init returns for
        // gameListener. It is installed before WudiAd.init, so it is in place for any callback
        // that follows.
        MoPubRewardedVideos.setRewardedVideoListener(ForwardingMopubRewardedVideos.init(gameListener));
        WudiAd.setDebug(true);
        WudiAd.init(activity, () -> print("WudiAd.init: onInitialized"));

        // Returns only after a load success; otherwise it throws after about ten seconds.
        idleUntilLoaded();
        print("hasRewardedVideo(" + AD_UNIT + ") = " + ForwardingMopubRewardedVideos.hasRewardedVideo(AD_UNIT));
        ForwardingMopubRewardedVideos.showRewardedVideo(AD_UNIT);
        // Idling the main looper runs any work the show posted before the started activity is read
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        // Android starts the player that the SDK asked for; it plays to its end card.
        Intent intent = shadowOf(app).getNextStartedActivity();
        print("started " + intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the player is built from that intent by
        // hand and taken through setup.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Advancing the main looper's clock by SimpleExoPlayer.CLIP_DURATION_MS lets playback
        // reach its end, which brings up the end card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SimpleExoPlayer.CLIP_DURATION_MS));
        // The sleep gives work on other threads time to post back to the main looper, and the idle
        // after it runs that work before the card is clicked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.wudi_end_card_image).performClick();
        print("click opened " + shadowOf(player).getNextStartedActivity().getDataString());
        // The close button sends the closed callback and finishes the player. The sleep then gives
        // requests from other threads time to reach the server before its log is read.
        player.findViewById(R.id.wudi_close).performClick();
        Thread.sleep(500);

        print("the ad server received:");
        for (AdServer.Request request : server.requests()) {
            print("  " + request);
        }
        server.stop();
    }

    /**
     * Polls at most 1000 rounds of idle plus a 10 ms sleep, about 10 s of sleeping in all, and
     * stops as soon as loaded turns true.
     */
    private void idleUntilLoaded() throws InterruptedException {
        for (int i = 0; i < 1000 && !loaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!loaded) {
            throw new IllegalStateException("no rewarded video loaded");
        }
    }

    private static AdServer startAdServer() throws IOException {
        // The two images come from example/media, a relative path resolved against the working
        // directory, so the test must run from the project root.
        File media = Files.createTempDirectory("ad-server-media").toFile();
        AdServer server = new AdServer(media);
        for (String art : new String[] {"end_card.png", "icon.png"}) {
            Files.copy(Paths.get("example", "media", art), new File(media, art).toPath());
        }
        StringBuilder campaigns = new StringBuilder();
        for (int i = 1; i <= 2; i++) {
            // Each video file holds only the UTF-8 text "video 1" or "video 2".
            Files.write(new File(media, "video" + i + ".mp4").toPath(), ("video " + i).getBytes(StandardCharsets.UTF_8));
            // For i = 1 this yields ecpm "2.5", bundle_id "com.example.game1", campaign_id 1,
            // sub_task_id 101 and media_id 1001. For i = 2 it yields "5.0" (2 × 2.5 printed as a
            // double), game2, 2, 102 and 1002. end_type 0 selects the image end card in
            // PlayerActivity, and a comma precedes every object but the first.
            campaigns.append(i > 1 ? "," : "").append("{\"ecpm\":\"").append(i * 2.5).append("\",\"bundle_id\":\"com.example.game")
                    .append(i).append("\",\"campaign_id\":").append(i).append(",\"sub_task_id\":").append(100 + i)
                    .append(",\"end_type\":0,\"media\":{\"media_id\":").append(1000 + i)
                    .append(",\"url\":\"").append(server.mediaUrl("video" + i + ".mp4"))
                    .append("\",\"end_card\":\"").append(server.mediaUrl("end_card.png"))
                    .append("\",\"icon\":\"").append(server.mediaUrl("icon.png")).append("\"}}");
        }
        // Wraps the objects into the JSON array the server is given as its campaign list.
        server.setCampaigns("[" + campaigns + "]");
        server.setEcpmData("{\"refer_value\":10.0,\"list\":[{\"date\":\"2026-12-10\",\"network_id\":\"mopub_network\",\"worth\":4.0,\"country\":\"US\"}]}");
        return server;
    }
}
