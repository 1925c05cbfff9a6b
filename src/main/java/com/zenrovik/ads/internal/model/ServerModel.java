/*
 * Wraps a server response envelope made of a status code, country, time, message and a payload of
 * type T. deserialize reads the envelope fields and parses "data" using the type argument taken
 * from the Type it receives, so callers pass a parameterized Type such as ServerModel<Data<...>>
 * rather than the bare class. The nested Data type repeats this pattern for a group number and a
 * videos payload.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.Utils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ServerModel<T> implements JsonDeserializable {
    public static final int CODE_SUCCESS = 0;
    private int code;
    private String country;
    private long time;
    private String message;
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setData(T data){
        this.data = data;
    }

    public T getData(){
        return data;
    }

    public static class Data<V> implements JsonDeserializable {
        private int group;
        private V videos;

        public V getVideos() {
            return videos;
        }

        public void setVideos(V videos) {
            this.videos = videos;
        }

        public int getGroup() {
            return group;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        @Override
        public void deserialize(String string, Type type) throws Exception{
            JSONObject jo = new JSONObject(string);
            this.group = jo.optInt("group");
            // For Data<List<X>> this yields List<X>, so videos becomes a list of parsed X objects.
            Type dataType = Utils.getGenericType(type);
            this.videos = JsonDeserializable.Deserialize.deserialize(dataType, jo.optString("videos"));
        }
    }

    @Override
    public void deserialize(String string, Type type) throws Exception{
        JSONObject jo = new JSONObject(string);
        // An absent "code" key reads as 0, which is the same value as CODE_SUCCESS.
        this.code = jo.optInt("code");
        this.time = jo.optInt("time");
        this.message = jo.optString("message");
        this.country = jo.optString("country");
        Type dataType = Utils.getGenericType(type);
        // Deserialize returns null for a null Type, so data stays null if no type argument can be
        // resolved.
        this.data = JsonDeserializable.Deserialize.deserialize(dataType, jo.optString("data"));
    }
}
