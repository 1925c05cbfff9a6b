/*
 * Defines the parsing contract used by the model classes and a small reflective dispatcher for it.
 * Deserialize.deserialize looks at the raw class of a Type: strings pass through,
 * JsonDeserializable classes are instantiated and told to parse themselves with the full Type, and
 * List types go to ListDeserialize. ListDeserialize parses a JSON array element by element and
 * recurses for nested lists.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public interface JsonDeserializable {

    class ListDeserialize implements JsonDeserializable{
        private final List data = new ArrayList();

        private List getData() {
            return data;
        }

        @Override
        public void deserialize(String string, Type type) throws Exception{
            // The element type comes from the list's type argument; for List<Ecpm> it is Ecpm. A
            // null raw class stops parsing and leaves the list empty.
            Type eType = Utils.getGenericType(type);
            Class<?> eClass = Utils.getRawType(eType);
            if (eClass == null) return;
            JSONArray arr = new JSONArray(string);
            // Elements that are neither lists nor JsonDeserializable, such as plain strings, match
            // neither branch and are skipped, so the list stays empty.
            if (List.class.isAssignableFrom(eClass)){
                for (int i = 0; i < arr.length(); i++) {
                    ListDeserialize inner = new ListDeserialize();
                    inner.deserialize(arr.optString(i), eType);
                    data.add(inner.getData());
                }
            } else if (JsonDeserializable.class.isAssignableFrom(eClass)) {
                for (int i = 0; i < arr.length(); i++) {
                    data.add(Deserialize.deserialize(eType, arr.optString(i)));
                }
            }
        }
    }

    class Deserialize {
        public static <T> T deserialize(Type type, String string) throws Exception {
            if (type == null || string == null) return null;
            Class<?> cls = Utils.getRawType(type);
            if (cls == null) return null;
            if (cls == String.class){
                return (T)string;
            } else if (JsonDeserializable.class.isAssignableFrom(cls)) {
                // Passing the full Type lets generic models such as ServerModel<T> recover their
                // own type argument.
                Object deserializable = Utils.newInstance(cls);
                if (deserializable instanceof JsonDeserializable) {
                    ((JsonDeserializable)deserializable).deserialize(string, type);
                }
                return (T)deserializable;
            } else if (List.class.isAssignableFrom(cls)){
                ListDeserialize inner = new ListDeserialize();
                inner.deserialize(string, type);
                return (T)inner.getData();
            }
            return null;
        }
    }

    void deserialize(String string, Type type) throws Exception;

}
