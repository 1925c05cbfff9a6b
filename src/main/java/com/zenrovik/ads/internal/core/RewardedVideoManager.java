/*
 * Runs one shared rewarded-video ad service. init gets an advertising id on a worker thread, then
 * loads cached eCPM data and requests a campaign list; each kept campaign's media is handed to
 * DownloadManager, with the main-looper handler as the target for results. All retries, download
 * results and the init callback arrive as messages on that handler, so scheduled refetches and
 * listener dispatch run on the main thread. hasRewardedVideo stores a random campaign whose media
 * file exists on disk in canPlayCampaign, and showRewardedVideo uses that choice to start
 * PlayerActivity. Activity lifecycle callbacks clear the playing flag when a PlayerActivity is
 * destroyed.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.ImageView;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.internal.ForwardingSdkInitializedListener;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.cache.WudiPre;
import com.zenrovik.ads.internal.image.Transformation;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.EcpmData;
import com.zenrovik.ads.internal.model.Image;
import com.zenrovik.ads.internal.model.Media;
import com.zenrovik.ads.internal.model.RetryDownloadItemWrapper;
import com.zenrovik.ads.internal.model.ServerModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both the plain and the bidding interface, so WudiRewardedVideo.Factory can return
 * this single instance as either type.
 */
class RewardedVideoManager implements WudiRewardedVideo, Application.ActivityLifecycleCallbacks,
        WudiBiddingRewardedVideo {

    private static final String TAG = "RewardedVideoManager";
    /**
     * A non-zero server code at or below this value schedules a retry after REQUEST_INTERVAL; any
     * larger code stops the polling for that request.
     */
    private static final long MAX_RESPONSE_CODE = 10000;
    /**
     * Retry delay of 60000 ms, used after a network failure, a non-2xx or empty response, or a
     * list in which no campaign was kept.
     */
    private static final long REQUEST_INTERVAL = 60000;
    /**
     * Longer delay of 120000 ms, used when the server answers with code 0 but has no data or an
     * empty video list.
     */
    private static final long NO_DATA_REQUEST_INTERVAL = 2 * 60 * 1000;
    /**
     * eCPM data is refetched once the server time minus the stored fetch time reaches this value;
     * both times come from body.getTime(), so they share the server's unit.
     */
    private static final long ECPM_EFFECTIVE_TIME = 3600;

    /**
     * Blocks a second show while an ad is up; showRewardedVideo sets it before the activity
     * exists, and onActivityDestroyed clears it.
     */
    private boolean playing;

    /**
     * Country from the last successful list response; while it is empty, getCountry returns null
     * and the list request sends device info instead.
     */
    private String country;

    /**
     * Group from the latest list data, passed to PlayerActivity as the "group" extra.
     */
    private int group;

    /**
     * Loaded from WudiPre at init and replaced by each successful eCPM fetch; while null, getDatum
     * and getNetworkEcpm return ECPM_NOT_DEFINE.
     */
    private EcpmData ecpmData;

    private List<WudiRewardedVideoListener> mListener;

    /**
     * Selection made by a hasRewardedVideo call; a show call uses it and then sets it back to
     * null.
     */
    private Campaign canPlayCampaign;

    /**
     * Non-installed campaigns from the latest fetch; getRewardedVideo clears it before each
     * request, so it stays empty until the response is handled.
     */
    private final List<Campaign> memoryCampaign = Collections.synchronizedList(new ArrayList<Campaign>());
    /**
     * Views waiting for an image download, keyed by Image; weak references let a view be collected
     * while its download is pending.
     */
    private final Map<Image, WeakReference<ImageView>> images = new ArrayMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // DownloadManager sends this with the finished item as obj; the item is handled
                // before the log line reads its path.
                case Messages.WHAT_DOWN_SUCCESS:
                    if (msg.obj instanceof DownloadItem) {
                        dealDownloadSuccess((DownloadItem) msg.obj);
                        Log.d(TAG, "download success " + ((DownloadItem) msg.obj).myUrl()
                                + " id=" + ((DownloadItem) msg.obj).myUnique() + " path=" + ((DownloadItem) msg.obj).getStoragePath());
                    }
                    break;

                case Messages.WHAT_OBTAIN_REWARDED_VIDEO:
                    getRewardedVideo();
                    break;

                case Messages.WHAT_OBTAIN_ECPM_LIST:
                    getEcpmList();
                    break;

                case Messages.WHAT_SDK_INITIALIZED:
                    if (msg.obj instanceof SdkInitializedListener) {
                        ((SdkInitializedListener) msg.obj).onInitialized();
                    }
                    break;

                // Re-submits a failed item to DownloadManager with the same handler.
                case Messages.WHAT_DOWNLOADING_RETRY:
                    if (msg.obj instanceof DownloadItem) {
                        download((DownloadItem) msg.obj);
                    }
                    break;
            }
        }

    };

    private RewardedVideoManager() {

    }

    /**
     * The instance is created when Holder is first loaded, which the JVM does once and
     * thread-safely, on the first getInstance call.
     */
    private static final class Holder {
        private static final RewardedVideoManager sInstance = new RewardedVideoManager();
    }

    static RewardedVideoManager getInstance() {
        return RewardedVideoManager.Holder.sInstance;
    }

    /**
     * When an advertising id is already stored, this call only re-registers lifecycle callbacks:
     * no fetch starts and the listener is not called.
     */
    @Override
    public void init(Context context, SdkInitializedListener listener) {
        if (TextUtils.isEmpty(AdvertisingId.Holder.getAdvertisingTrackingId())) {
            asyncInitAdvertisingId(new ForwardingSdkInitializedListener(listener) {
                @Override
                public void onInitialized() {
                    RewardedVideoManager.this.onInitialized();
                    // onInitialized runs on the executor thread, but the caller's listener is
                    // posted to the main looper; the handler skips a null obj through its
                    // instanceof check.
                    mHandler.sendMessage(Message.obtain(mHandler, Messages.WHAT_SDK_INITIALIZED, getOriginListener()));
                }
            });
        }
        monitorPlaying((Application) context.getApplicationContext());

    }

    private void monitorPlaying(Application application) {
        // 防止多次注册
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Creates the advertising id on DownloadManager's executor rather than the calling thread,
     * then calls listener on that same worker thread.
     */
    private void asyncInitAdvertisingId(final SdkInitializedListener listener) {
        DownloadManager.executors.submit(new Runnable() {
            @Override
            public void run() {
                AdvertisingId.Holder.create();
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    /**
     * The cached eCPM list is loaded before the network request, so bidding checks have a datum
     * early; the list response may then refresh eCPM data through onServerTimeFetched.
     */
    private void onInitialized() {
        onCheckVersionChanged();
        initEcpmList();
        getRewardedVideo();
    }

    private void onCheckVersionChanged() {
        WudiPre.getVersion();
    }

    private void setCountry(String country) {
        this.country = country;
    }

    /**
     * Maps an empty string to null so callers need only one null check.
     */
    String getCountry() {
        return TextUtils.isEmpty(country) ? null : country;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
    }

    private boolean isPlaying() {
        return playing;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof PlayerActivity) {
            setPlaying(true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof PlayerActivity) {
            setPlaying(false);
        }
    }

    /**
     * A pending selection returns true without checking its file again. Otherwise each playable
     * campaign is collected and one is picked at random: with three candidates, nextInt(3) yields
     * 0, 1 or 2. An exception returns false.
     */
    @Override
    public boolean hasRewardedVideo() {
        if (canPlayCampaign != null) {
            return true;
        }
        boolean result = false;
        try {
            List<Campaign> canPlayCampaignCollection = new ArrayList<>();
            for (Campaign campaign : memoryCampaign) {
                // 获取可以播放的campaign
                if (canPlay(campaign)) {
                    canPlayCampaignCollection.add(campaign);
                }
            }
            int canPlayCampaignCollectionCount = canPlayCampaignCollection.size();
            result = canPlayCampaignCollectionCount > 0;
            // 随机取出一个可以播放的campaign
            canPlayCampaign = result ? canPlayCampaignCollection.get(new Random().nextInt(canPlayCampaignCollectionCount)) : null;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * A bid at or above the reference value returns false at once, for example 5.0 against a
     * refer_value of 5.0. With no eCPM data the datum is -1, so any bid of -1 or more returns
     * false. This early return leaves canPlayCampaign unchanged.
     */
    @Override
    public boolean hasRewardedVideo(double bidding) {
        Log.d(TAG, "hasRewardedVideo bidding:" + bidding + " Datum:" + getDatum());
        if (bidding >= getDatum()) {
            return false;
        }
        boolean result = false;
        try {
            List<Campaign> canPlayCampaignCollection = new ArrayList<>();
            for (Campaign campaign : memoryCampaign) {
                // 获取可以播放的campaign
                if (!canPlay(campaign)) {
                    continue;
                }
                // Only campaigns whose eCPM is strictly above the bid qualify; an eCPM that
                // toSafeDouble cannot convert takes its 0.00 default.
                if (bidding(campaign, bidding)) {
                    canPlayCampaignCollection.add(campaign);
                }
            }
            int canPlayCampaignCollectionCount = canPlayCampaignCollection.size();
            result = canPlayCampaignCollectionCount > 0;
            // 随机取出一个可以播放的campaign
            canPlayCampaign = result ? canPlayCampaignCollection.get(new Random().nextInt(canPlayCampaignCollectionCount)) : null;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return result;
    }

    /**
     * Ignored while playing. playing is set before startCampaign posts its Runnable, so a second
     * call made before the activity appears is rejected. Clearing the selection makes the next
     * show pick again.
     */
    @Override
    public void showRewardedVideo() {
        if (isPlaying()) {
            return;
        }
        if (canPlayCampaign == null) {
            hasRewardedVideo();
        }
        if (canPlayCampaign != null) {
            setPlaying(true);
            startCampaign(canPlayCampaign);
            canPlayCampaign = null;
        }
    }

    @Override
    public void showRewardedVideo(double bidding) {
        if (isPlaying()) {
            return;
        }
        hasRewardedVideo(bidding);
        if (canPlayCampaign != null) {
            setPlaying(true);
            startCampaign(canPlayCampaign);
            canPlayCampaign = null;
        }
    }

    /**
     * Scans the list and returns the worth of the first entry whose network id equals networkId,
     * or ECPM_NOT_DEFINE (-1) when there is no data or no match. TextUtils.equals treats two nulls
     * as equal.
     */
    @Override
    public double getNetworkEcpm(String networkId) {
        if (ecpmData != null) {
            List<EcpmData.Ecpm> list = ecpmData.getList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    EcpmData.Ecpm ecpm = list.get(i);
                    if (ecpm != null) {
                        if (TextUtils.equals(ecpm.getNetwork_id(), networkId)) {
                            return ecpm.getWorth();
                        }
                    }
                }
            }
        }
        return ECPM_NOT_DEFINE;
    }

    private boolean bidding(Campaign campaign, double bidding) {
        Log.d(TAG, "bidding campaign:" + campaign.getSub_task_id() + " ecpm:" + campaign.getEcpm() + " thirdNetEcpm:" + bidding);
        return Utils.toSafeDouble(campaign.getEcpm(), 0.00d) > bidding;
    }

    private double getDatum() {
        return ecpmData != null ? ecpmData.getRefer_value() : ECPM_NOT_DEFINE;
    }

    /**
     * The list is created on first add; contains stops the same listener being added twice, so it
     * is not notified twice.
     */
    @Override
    public void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (mListener == null) {
            mListener = new ArrayList<>();
        }

        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    @Override
    public void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (mListener != null) {
            mListener.remove(listener);
        }
    }

    /**
     * Runs on the main looper. FLAG_ACTIVITY_NEW_TASK is required because WudiAd.getContext() need
     * not be an Activity context. The campaign is set on PlayerActivity before startActivity so
     * the activity can read it, and the end card is preloaded as HTML or as image downloads.
     */
    private void startCampaign(final Campaign campaign) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = WudiAd.getContext();
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("group", group);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PlayerActivity.setCampaign(campaign);

                if (PlayerActivity.isHtmlEndCard()) {
                    PlayerActivity.preload(context, campaign.getMedia().getEnd_card());
                } else {
                    preloadImage(campaign);
                }
                context.startActivity(intent);
            }
        });
    }


    /**
     * Removing queued refresh messages keeps only one scheduled fetch. The first parameter is 0
     * and device info is sent only while no country is known; once a country exists, it is sent
     * and device info is null.
     */
    void getRewardedVideo() {
        mHandler.removeMessages(Messages.WHAT_OBTAIN_REWARDED_VIDEO);
        memoryCampaign.clear();
        Call<ServerModel<ServerModel.Data<List<Campaign>>>> api = ApiManager.getInstance().getService()
                .getRewardedVideoList(
                        getCountry() == null ? 0 : 1,
                        getCountry(),
                        getCountry() == null ? Utils.getDeviceInfo() : null,
                        AdvertisingId.Holder.getIMEI());
        api.enqueue(new retrofit2.Callback<ServerModel<ServerModel.Data<List<Campaign>>>>() {
            @Override
            public void onResponse(Call<ServerModel<ServerModel.Data<List<Campaign>>>> call, Response<ServerModel<ServerModel.Data<List<Campaign>>>> response) {
                // A non-2xx status or a null body logs the error body, if any, and retries after
                // REQUEST_INTERVAL.
                ServerModel<ServerModel.Data<List<Campaign>>> body = response.body();
                if (!response.isSuccessful() || body == null) {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            Log.d(TAG, errorBody.string());
                        } catch (IOException e) {
                            Log.printStackTrace(e);
                        }
                    }
                    delayRetry();
                    return;
                }
                dealRewardedVideo(body);
            }

            @Override
            public void onFailure(Call<ServerModel<ServerModel.Data<List<Campaign>>>> call, Throwable t) {
                Log.printStackTrace(t);
                delayRetry();
            }

            private void delayRetry() {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_REWARDED_VIDEO), REQUEST_INTERVAL);
            }
        });
    }

    /**
     * Campaigns with no media are skipped; installed apps go to reportDislike with an empty max
     * list, so maxJson stays null; the rest are kept and their media downloads start. Example:
     * five videos, one with no media and two installed, gives two kept campaigns, two downloads
     * and a report with two bundle ids. When at least one campaign is kept, no further refresh is
     * scheduled here.
     */
    private void dealRewardedVideo(ServerModel<ServerModel.Data<List<Campaign>>> body) {
        if (body.getCode() == 0) {
            // Server time from each successful list response decides whether the eCPM data is
            // stale.
            onServerTimeFetched(body.getTime());
            setCountry(body.getCountry());
            ServerModel.Data<List<Campaign>> data = body.getData();
            Log.d(TAG, "rewarded video fetch success. county code is " + getCountry());
            if (data == null) {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_REWARDED_VIDEO), NO_DATA_REQUEST_INTERVAL);
            } else {
                group = data.getGroup();
                List<Campaign> videos = data.getVideos();
                int size = videos == null ? 0 : videos.size();
                if (size > 0) {
                    Log.d(TAG, "rewarded video fetch success. data size is " + size);
                    List<Campaign> installCampaign = new ArrayList<>();
                    List<Campaign> maxCampaign = new ArrayList<>();
                    for (Campaign campaign : videos) {
                        if (campaign.getMedia() == null) {
                            continue;
                        }
                        if (Utils.isInstall(campaign.getBundle_id())) {
                            installCampaign.add(campaign);
                        } else {
                            memoryCampaign.add(campaign);
                            download(campaign.getMedia());
                        }
                    }
                    if (installCampaign.size() > 0) {
                        reportDislike(installCampaign, maxCampaign);
                    }
                    if (memoryCampaign.size() == 0) {
                        mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_REWARDED_VIDEO), REQUEST_INTERVAL);
                    }
                } else {
                    Log.d(TAG, "rewarded video fetch success. data size is 0");
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_REWARDED_VIDEO), NO_DATA_REQUEST_INTERVAL);
                }
            }
        } else if (body.getCode() <= MAX_RESPONSE_CODE) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_REWARDED_VIDEO), REQUEST_INTERVAL);
        }
    }

    /**
     * A Media download tells listeners a video loaded, once for each media file, so one fetch can
     * notify several times. Retry wrappers are unwrapped recursively. An Image fills every waiting
     * view with the same source.
     */
    private void dealDownloadSuccess(DownloadItem downloadItem) {
        if (downloadItem instanceof Media) {
            dispatchRewardedVideoLoadSuccess();
        } else if (downloadItem instanceof RetryDownloadItemWrapper) {
            dealDownloadSuccess(((RetryDownloadItemWrapper) downloadItem).getOrigin());
        } else if (downloadItem instanceof Image) {
            String source = ((Image) downloadItem).getSource();
            Iterator<Map.Entry<Image, WeakReference<ImageView>>> iterator = images.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Image, WeakReference<ImageView>> next = iterator.next();
                if (next == null) {
                    continue;
                }
                Image key = next.getKey();
                if (key == null) {
                    continue;
                }
                if (TextUtils.equals(key.getSource(), source)) {
                    WeakReference<ImageView> imageViewWeakReference = next.getValue();
                    if (imageViewWeakReference != null && imageViewWeakReference.get() != null) {
                        setImageViewSource(imageViewWeakReference.get(), downloadItem.getStoragePath());
                    }
                    // The entry is removed even when its view was collected, so finished entries
                    // do not stay in the map.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The country may still be null here if the list request has not yet succeeded.
     */
    private void getEcpmList() {
        Call<ServerModel<EcpmData>> api = ApiManager.getInstance().getService().getEcpmList(getCountry());
        api.enqueue(new retrofit2.Callback<ServerModel<EcpmData>>() {
            @Override
            public void onResponse(Call<ServerModel<EcpmData>> call, Response<ServerModel<EcpmData>> response) {
                ServerModel<EcpmData> body = response.body();
                if (!response.isSuccessful() || body == null) {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            Log.d(TAG, errorBody.string());
                        } catch (IOException e) {
                            Log.printStackTrace(e);
                        }
                    }
                    delayRetry();
                    return;
                }
                dealEcpmList(body);
            }

            @Override
            public void onFailure(Call<ServerModel<EcpmData>> call, Throwable t) {
                Log.printStackTrace(t);
                delayRetry();
            }

            private void delayRetry() {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_ECPM_LIST), REQUEST_INTERVAL);
            }

        });
    }

    /**
     * Empty or missing JSON sets ecpmData to null; if deserialize throws, the assignment is
     * skipped and the previous value stays.
     */
    private void initEcpmList() {
        try {
            String json = WudiPre.getEcpmList();
            EcpmData data = null;
            if (!TextUtils.isEmpty(json)) {
                data = new EcpmData();
                data.deserialize(json, EcpmData.class);
            }
            this.ecpmData = data;
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
    }

    /**
     * The server time is stored as the fetch time so onServerTimeFetched can age the data. If
     * persisting fails, the in-memory copy is still replaced. Code 0 with null data changes
     * nothing and schedules no retry.
     */
    private void dealEcpmList(ServerModel<EcpmData> body) {
        if (body.getCode() == 0) {
            EcpmData data = body.getData();
            if (data != null) {
                data.setFetch_time(body.getTime());
                try {
                    WudiPre.setEcpmList(data.toJson().toString());
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                this.ecpmData = data;
            }
        } else if (body.getCode() <= MAX_RESPONSE_CODE) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, Messages.WHAT_OBTAIN_ECPM_LIST), REQUEST_INTERVAL);
        }
    }

    /**
     * Walking from the end lets a listener remove itself during its callback without causing the
     * others to be skipped.
     */
    void dispatchRewardedVideoLoadSuccess() {
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoLoadSuccess();
            }
        }
    }

    void dispatchRewardedVideoStarted() {
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoStarted();
            }
        }
    }

    void dispatchRewardedVideoClosed() {
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoClosed();
            }
        }
    }

    void dispatchRewardedVideoClicked() {
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoClicked();
            }
        }
    }

    void dispatchRewardedVideoCompleted() {
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoCompleted();
            }
        }
    }

    /**
     * Example: a fetch time of 1000 and a server time of 4600 give a difference of 3600, which
     * reaches ECPM_EFFECTIVE_TIME and triggers getEcpmList.
     */
    private void onServerTimeFetched(long m) {
        if (ecpmData == null || m - ecpmData.getFetch_time() >= ECPM_EFFECTIVE_TIME) {
            getEcpmList();
        }
    }

    /**
     * Playable only when the media has a non-empty storage path and a file exists there.
     */
    private boolean canPlay(Campaign campaign) {
        if (campaign != null && campaign.getMedia() != null) {
            if (!TextUtils.isEmpty(campaign.getMedia().getStoragePath())) {
                File file = new File(campaign.getMedia().getStoragePath());
                return file.exists();
            }
        }
        return false;
    }

    private void download(DownloadItem downloadItem) {
        DownloadManager.download(downloadItem, mHandler);
    }

    /**
     * A null campaign or media is ignored; otherwise DownloadManager is asked to clear the media's
     * download.
     */
    void clearCampaign(Campaign campaign) {
        if (campaign == null) {
            return;
        }
        if (campaign.getMedia() == null) {
            return;
        }
        DownloadManager.clearDownloadItem(campaign.getMedia());
    }

    /**
     * Fire-and-forget: SimpleCallback discards both the result and any failure.
     */
    void reportImpression(Campaign campaign, String userAgent) {
        Call<Void> api = ApiManager.getInstance().getService()
                .reportImpression(getCountry(), String.valueOf(campaign.getSub_task_id()), userAgent);
        api.enqueue(new SimpleCallback<Void>());
    }

    /**
     * Each non-empty list becomes a JSON array string, bundle ids for installed apps and media ids
     * for the max list; for example ["a","b"]. An empty or null list is sent as null.
     */
    void reportDislike(List<Campaign> installCampaign, List<Campaign> maxCampaign) {
        String installJson = null;
        String maxJson = null;
        if (installCampaign != null && installCampaign.size() > 0) {
            List<String> installList = new ArrayList<>();
            for (Campaign campaign : installCampaign) {
                installList.add(campaign.getBundle_id());
            }
            installJson = new JSONArray(installList).toString();
        }
        if (maxCampaign != null && maxCampaign.size() > 0) {
            List<String> maxList = new ArrayList<>();
            for (Campaign campaign : maxCampaign) {
                if (campaign.getMedia() != null) {
                    maxList.add(String.valueOf(campaign.getMedia().getMedia_id()));
                }
            }
            maxJson = new JSONArray(maxList).toString();
        }
        Log.d(TAG, "installedJson=" + installJson + "  maxJson=" + maxJson);
        Call<Void> api = ApiManager.getInstance().getService().reportDislike(getCountry(), installJson, maxJson);
        api.enqueue(new SimpleCallback<Void>());
    }

    void reportAge(boolean isOn) {
        Call<Void> api = ApiManager.getInstance().getService().reportAge(isOn ? "1" : "0");
        api.enqueue(new SimpleCallback<Void>());
    }

    void log(String event, String msg) {
        Call<Void> api = ApiManager.getInstance().getService()
                .log(getCountry(), event, msg, "");
        api.enqueue(new SimpleCallback<Void>());
    }

    /**
     * These downloads are not added to images, so on success no view is updated; the files are
     * only fetched ahead of time.
     */
    private void preloadImage(Campaign campaign) {
        if (WudiAd.getContext() == null) {
            return;
        }
        if (campaign == null || campaign.getMedia() == null) {
            return;
        }
        DownloadManager.download(new Image(campaign.getMedia().getEnd_card()), mHandler);
        DownloadManager.download(new Image(campaign.getMedia().getIcon()), mHandler);
    }

    /**
     * Sources that fail isDownloadServiceSource are ignored, leaving the view unchanged; otherwise
     * the view waits in images until the download succeeds.
     */
    void loadImage(ImageView imageView, String source) {
        Image image = new Image(source);
        if (Preconditions.isDownloadServiceSource(image)) {
            images.put(image, new WeakReference<>(imageView));
            DownloadManager.download(image, mHandler);
        }
    }

    /**
     * Decodes the file and, if the view's tag is a Transformation, applies it before display. On
     * OutOfMemoryError a bitmap that is already decoded is recycled; any failure leaves the view
     * as it was.
     */
    static void setImageViewSource(ImageView imageView, String path) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            Object tag = imageView.getTag();
            if (bitmap != null && tag instanceof Transformation) {
                bitmap = ((Transformation) tag).transform(bitmap);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError error) {
            Log.printStackTrace(error);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
    }

}
