/*
 * Media entry of a campaign: the video URL is its download source, with end card and icon URLs
 * kept beside it. deserialize reads these fields from JSON. myUnique uses media_id rather than the
 * URL's MD5, e.g. "1001" for media_id 1001.
 */
package com.zenrovik.ads.internal.model;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * campaign 的素材: 视频(下载项), 结束页和图标
 */
public class Media extends Image implements JsonDeserializable {
    private long media_id;
    private String end_card;
    private String icon;

    public long getMedia_id() {
        return media_id;
    }

    public String getEnd_card() {
        return end_card;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String myUnique() {
        return String.valueOf(media_id);
    }

    @Override
    public void deserialize(String string, Type type) throws Exception {
        // 没有素材的 campaign 得到一个没有视频的 Media, 它不会被下载和播放
        JSONObject jo = string.startsWith("{") ? new JSONObject(string) : new JSONObject();
        // Text that does not start with "{" gives media_id 0 and null URLs.
        this.media_id = jo.optLong("media_id");
        this.end_card = jo.optString("end_card", null);
        this.icon = jo.optString("icon", null);
        // setSource with the url restores any saved download record; a missing url leaves the
        // Media without a source.
        setSource(jo.optString("url", null));
    }
}
