/*
 * Plays the campaign handed over through the static setCampaign, then shows its end card and
 * reports progress to RewardedVideoManager. onCreate copies the static campaign and binds views
 * before prepare(campaign) hands playback to BasePlayerActivity. Its onPlayerReady and
 * onPlayerCompleted hooks send the started and completed callbacks, each at most once, with
 * completed only after started. Completion shows either an HTML page in the WebView or an image
 * with a rounded icon, plus the close button. Card clicks go to the store through click, and the
 * close button sends the closed callback and finishes.
 */
package com.zenrovik.ads.internal.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.zenrovik.ads.R;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.image.RoundedCorners;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.Media;

/**
 * 播放激励视频, 播完展示结束页(HTML 或图片+图标), 点击跳转商店, 关闭时回调
 */
public class PlayerActivity extends BasePlayerActivity implements View.OnClickListener {
    private static final String TAG = "PlayerActivity";
    private static final int END_TYPE_HTML = 1;
    private static final int ICON_RADIUS_DP = 12;

    /**
     * Handed over by whoever opens this activity; it is read in onCreate and by isHtmlEndCard, and
     * nothing here clears it.
     */
    private static Campaign sCampaign;

    private Campaign campaign;
    private WebView webView;
    private ImageView endCardImage;
    private ImageView iconView;
    private View closeView;
    private boolean started;
    private boolean completed;

    static void setCampaign(Campaign campaign) {
        sCampaign = campaign;
    }

    static boolean isHtmlEndCard() {
        return sCampaign != null && sCampaign.getEnd_type() == END_TYPE_HTML;
    }

    /**
     * 提前把 HTML 结束页载入 WebView 缓存
     */
    static void preload(Context context, String url) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campaign = sCampaign;
        // Without a campaign or its media there is nothing to play, so the activity finishes
        // before any layout is set.
        if (campaign == null || campaign.getMedia() == null) {
            finish();
            return;
        }
        setContentView(R.layout.wudi_activity_player);
        webView = findViewById(R.id.wudi_end_card_web);
        endCardImage = findViewById(R.id.wudi_end_card_image);
        iconView = findViewById(R.id.wudi_end_card_icon);
        closeView = findViewById(R.id.wudi_close);
        endCardImage.setOnClickListener(this);
        iconView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // webView is assigned before prepare, and getUserAgent reads it.
        prepare(campaign);
    }

    @Override
    protected void onPlayerReady(ExoPlayer player) {
        super.onPlayerReady(player);
        // started lets only the first ready event send the started callback, however often the
        // player becomes ready again.
        if (!started) {
            started = true;
            RewardedVideoManager.getInstance().dispatchRewardedVideoStarted();
        }
    }

    @Override
    protected void onPlayerCompleted(ExoPlayer player) {
        super.onPlayerCompleted(player);
        // Completion counts only after a start and only once. A late or repeated completion event
        // neither sends a second callback nor rebuilds the end card.
        if (!started || completed) {
            return;
        }
        completed = true;
        RewardedVideoManager.getInstance().dispatchRewardedVideoCompleted();
        showEndCard(campaign.getMedia());
    }

    @Override
    protected void onSourceError() {
        Log.e(TAG, "media can not be played: " + campaign.getMedia().getStoragePath());
        // The campaign is cleared from RewardedVideoManager and the activity finishes; no closed
        // callback is sent from here.
        RewardedVideoManager.getInstance().clearCampaign(campaign);
        finish();
    }

    @Override
    protected String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    private void showEndCard(Media media) {
        // end_type 1 means HTML. Every other value, including the 0 used by GameExample's
        // campaigns, shows the image card.
        if (campaign.getEnd_type() == END_TYPE_HTML) {
            webView.setWebViewClient(new EndCardClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is enabled for the page while file access is turned off; its subresources
            // and links pass through EndCardClient.
            webView.getSettings().setAllowFileAccess(false);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(media.getEnd_card());
        } else {
            endCardImage.setVisibility(View.VISIBLE);
            RewardedVideoManager.getInstance().loadImage(endCardImage, media.getEnd_card());
            // The icon radius is 12 dp converted to pixels and truncated to int, e.g. 36 px at
            // density 3.0. It is stored as the icon's tag before its image is loaded.
            iconView.setTag(new RoundedCorners((int) (ICON_RADIUS_DP * getResources().getDisplayMetrics().density)));
            iconView.setVisibility(View.VISIBLE);
            RewardedVideoManager.getInstance().loadImage(iconView, media.getIcon());
        }
        // The close button appears only with the end card, so this activity offers no close during
        // playback.
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            RewardedVideoManager.getInstance().dispatchRewardedVideoClosed();
            finish();
        } else {
            click("market://details?id=" + campaign.getBundle_id());
        }
    }

    private void click(String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK opens the target in its own task; when nothing handles the
            // URL, the error is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.printStackTrace(e);
        }
        // The clicked callback is sent whether or not an activity was found.
        RewardedVideoManager.getInstance().dispatchRewardedVideoClicked();
    }

    private class EndCardClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource the HTML end card loads is routed through the shared cache
            // interceptor.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that pass isMarketUrl or isHttpUrl leave through click and return true, so the
            // WebView stays on the end card; any other URL is left to the WebView.
            if (Preconditions.isMarketUrl(url) || Preconditions.isHttpUrl(url)) {
                click(url);
                return true;
            }
            return false;
        }
    }
}
