package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenrovik.ads.internal.cache.utils.MD5Utils;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the ad SDK's tests share: one ad-server stand-in for the run, and a fresh SDK for each test. */
public final class Ads {
    /**
     * The action the SDK binds to for the Play services advertising id.
     */
    public static final String GMS_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static AdServer server;
    private static File media;
    private static int names;

    private Ads() {
    }

    /** The SDK reads its server's URL once, so the whole run shares one server. */
    public static synchronized AdServer server() throws IOException {
        if (server == null) {
            // campaign() writes each media file into this folder.
            media = Files.createTempDirectory("wudi-media").toFile();
            server = new AdServer(media);
            // Must be set before the SDK first reads it.
            System.setProperty("wudi.base_url", server.baseUrl());
        }
        return server;
    }

    /** Forgets what an earlier test left in the SDK's statics, as a new start of the app would. */
    public static AdServer restart() throws Exception {
        set(WudiAd.class, null, "sdkInitialized", false);
        set(Class.forName("com.zenrovik.ads.internal.core.AdvertisingId$Holder"), null, "sAdvertisingId", null);
        // Each field is reset by its name; renaming one in the SDK makes every test's setUp throw
        // NoSuchFieldException.
        Object manager = WudiAd.getRewardedVideo();
        for (String name : new String[]{"canPlayCampaign", "mListener", "ecpmData", "country"}) {
            set(manager.getClass(), manager, name, null);
        }
        set(manager.getClass(), manager, "playing", false);
        ((List<?>) get(manager.getClass(), manager, "memoryCampaign")).clear();
        ((Handler) get(manager.getClass(), manager, "mHandler")).removeCallbacksAndMessages(null);
        ((Map<?, ?>) get(Class.forName("com.zenrovik.ads.internal.core.DownloadManager"), null, "downloading")).clear();
        // server() comes after the statics are reset; reset drops what the previous test set on
        // it.
        AdServer adServer = server();
        adServer.reset();
        return adServer;
    }

    /** A device without Google Play services: the advertising id is generated. */
    public static void noPlayServices() {
        // Binding the Play services action fails, so the SDK falls back to its generated id.
        shadowOf(app()).declareActionUnbindable(GMS_ACTION);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A campaign's JSON, with its video, end card and icon in the server's media folder. */
    public static String campaign(String ecpm, String bundleId, int endType) throws IOException {
        // names counts across the whole run and needs server() already called; the third campaign
        // is c3 with campaign_id 3, sub_task_id 103, media_id 1003.
        String name = "c" + (++names);
        // endType 1 gives an HTML end card linking to the bundle's market page, any other value a
        // PNG.
        String endCard = endType == 1 ? name + ".html" : name + ".png";
        write(name + ".mp4", "video " + name);
        write(endCard, endType == 1 ? "<html><a href='market://details?id=" + bundleId + "'>get</a></html>" : "png " + name);
        write(name + "_icon.png", "icon " + name);
        // ecpm is sent as a JSON string, the ids as numbers.
        return "{\"ecpm\":\"" + ecpm + "\",\"bundle_id\":\"" + bundleId + "\",\"campaign_id\":" + names
                + ",\"sub_task_id\":" + (100 + names) + ",\"end_type\":" + endType
                + ",\"media\":{\"media_id\":" + (1000 + names) + ",\"url\":\"" + server.mediaUrl(name + ".mp4")
                + "\",\"end_card\":\"" + server.mediaUrl(endCard) + "\",\"icon\":\"" + server.mediaUrl(name + "_icon.png") + "\"}}";
    }

    public static String lastVideo() {
        // Names the video of the most recently built campaign, since names is shared.
        return "c" + names + ".mp4";
    }

    /** Where the SDK keeps a downloaded media file. */
    public static File cached(String name) {
        // The file name is the MD5 of the media URL, in the "wudi" folder of the cache dir.
        return new File(new File(app().getCacheDir(), "wudi"), MD5Utils.getMD5(server.mediaUrl(name)));
    }

    public static String ecpmData(double referValue, String networkId, double worth, long fetchTime) {
        // fetch_time is in seconds; one list entry with a fixed date and country.
        return "{\"refer_value\":" + referValue + ",\"fetch_time\":" + fetchTime + ",\"list\":[{\"date\":\"2026-12-10\",\"network_id\":\""
                + networkId + "\",\"worth\":" + worth + ",\"country\":\"US\"}]}";
    }

    private static void write(String name, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(media, name))) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    /** Runs the main looper until the condition holds, while the SDK's threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 10 seconds, polling every 10 ms; the main looper runs each round because the SDK
        // posts its callbacks there.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Android starts the activity that the SDK asked for. */
    public static ActivityController<PlayerActivity> started() {
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the SDK to have started an activity; with none started this returns null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The stand-in player's clip runs to its end on the main looper's clock. */
    public static void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SimpleExoPlayer.CLIP_DURATION_MS));
    }

    /** Waits until the SDK has scheduled work for later on the main looper (a retry). */
    public static void awaitScheduled() throws InterruptedException {
        // A pending task has a positive time; with nothing scheduled it is zero.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    /** Lets the SDK's threads finish what they started, then runs the main looper. */
    public static void settle() throws InterruptedException {
        // A fixed 300 ms instead of a condition, for checks that something did not happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the SDK tells the game. */
    public static class Events implements WudiRewardedVideoListener {
        /**
         * In order of arrival; tests compare the whole list.
         */
        public final List<String> events = new ArrayList<>();

        public int count(String event) {
            int n = 0;
            for (String e : events) {
                if (e.equals(event)) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public void onRewardedVideoStarted() {
            events.add("started");
        }

        @Override
        public void onRewardedVideoClosed() {
            events.add("closed");
        }

        @Override
        public void onRewardedVideoCompleted() {
            events.add("completed");
        }

        @Override
        public void onRewardedVideoClicked() {
            events.add("clicked");
        }

        @Override
        public void onRewardedVideoLoadSuccess() {
            events.add("loaded");
        }
    }

    private static Object get(Class<?> cls, Object target, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
