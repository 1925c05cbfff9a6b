/*
 * Holds one campaign record built from a JSON string: deserialize reads the scalar fields with
 * org.json opt getters, so missing keys yield defaults instead of throwing, and then hands the
 * nested "media" text to a Media object to parse itself.
 */
package com.zenrovik.ads.internal.model;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class Campaign implements JsonDeserializable {
    private String ecpm;
    private String bundle_id;
    private long campaign_id;
    private long sub_task_id;
    private Media media;
    private int end_type;

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setBundle_id(String bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public long getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(long campaign_id) {
        this.campaign_id = campaign_id;
    }

    public long getSub_task_id() {
        return sub_task_id;
    }

    public void setSub_task_id(long sub_task_id) {
        this.sub_task_id = sub_task_id;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public int getEnd_type() {
        return end_type;
    }

    public void setEnd_type(int end_type) {
        this.end_type = end_type;
    }

    @Override
    public void deserialize(String string, Type type) throws Exception{
        JSONObject jo = new JSONObject(string);
        this.ecpm = jo.optString("ecpm");
        this.bundle_id = jo.optString("bundle_id");
        this.campaign_id = jo.optLong("campaign_id");
        this.sub_task_id = jo.optLong("sub_task_id");
        this.end_type = jo.optInt("end_type");
        // An existing Media is reused rather than replaced, so a caller holding the getMedia()
        // result keeps the same object across repeated deserialize calls.
        if (this.media == null) this.media = new Media();
        this.media.deserialize(jo.optString("media"), Media.class);
    }
}
