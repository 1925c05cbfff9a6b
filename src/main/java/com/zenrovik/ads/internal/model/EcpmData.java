/*
 * Carries a reference value, a fetch timestamp and a list of per-network eCPM entries, and
 * converts them to and from JSON. deserialize parses the list through
 * JsonDeserializable.Deserialize, guided by the declared generic type of the list field so that
 * each element becomes an Ecpm. toJson writes each entry through Ecpm.toJson. The nested Ecpm type
 * does the same for one date, network id, worth and country.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcpmData implements JsonDeserializable, JsonSerializable {
    private double refer_value;
    private List<Ecpm> list;
    private long fetch_time;

    public double getRefer_value() {
        return refer_value;
    }

    public void setRefer_value(double refer_value) {
        this.refer_value = refer_value;
    }

    public List<Ecpm> getList() {
        return list;
    }

    public void setList(List<Ecpm> list) {
        this.list = list;
    }

    public long getFetch_time() {
        return fetch_time;
    }

    public void setFetch_time(long fetch_time) {
        this.fetch_time = fetch_time;
    }

    @Override
    public void deserialize(String string, Type type) throws Exception {
        JSONObject jo = new JSONObject(string);
        // org.json's optDouble returns NaN for a missing key, so an absent refer_value becomes
        // NaN, not 0.
        this.refer_value = jo.optDouble("refer_value");
        this.fetch_time = jo.optLong("fetch_time");
        // The declared generic type of the list field tells the parser to build Ecpm elements;
        // renaming the field breaks this lookup.
        Type listType = Utils.getField(getClass(), "list").getGenericType();
        this.list = Deserialize.deserialize(listType, jo.optString("list"));
    }

    @Override
    public Object toJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("refer_value", refer_value);
        jsonObject.put("fetch_time", fetch_time);
        // A null list is left out entirely rather than written as an empty array, so the output
        // has no "list" key.
        if (list != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i).toJson());
            }
            jsonObject.put("list", array);
        }
        return jsonObject;
    }

    public static class Ecpm implements JsonDeserializable, JsonSerializable {
        private String date;
        private String network_id;
        private double worth;
        private String country;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getNetwork_id() {
            return network_id;
        }

        public void setNetwork_id(String network_id) {
            this.network_id = network_id;
        }

        public double getWorth() {
            return worth;
        }

        public void setWorth(double worth) {
            this.worth = worth;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        @Override
        public void deserialize(String string, Type type) throws Exception{
            JSONObject jo = new JSONObject(string);
            this.date = jo.optString("date");
            this.network_id = jo.optString("network_id");
            // As with refer_value, a missing worth becomes NaN.
            this.worth = jo.optDouble("worth");
            this.country = jo.optString("country");
        }

        @Override
        public Object toJson() throws Exception{
            // JSONObject.put with a null value removes the key, so null string fields are absent
            // from the output.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", date);
            jsonObject.put("network_id", network_id);
            jsonObject.put("worth", worth);
            jsonObject.put("country", country);
            return jsonObject;
        }
    }
}
