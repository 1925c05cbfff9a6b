/*
 * Builds a response object by creating a new instance of the raw class and letting it fill itself
 * from the body text through JsonDeserializable.deserialize, which also receives the full generic
 * type. Returns null when the class is null, not JsonDeserializable, or newInstance gives null.
 */
package retrofit2.converter;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.JsonDeserializable;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class ServerResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Class<T> tClass;
    private final Type type;

    ServerResponseBodyConverter(Class<T> tClass, Type type) {
        this.tClass = tClass;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T entity = null;
        if ((tClass != null) && (JsonDeserializable.class.isAssignableFrom(tClass))) {
            entity = Utils.<T>newInstance(tClass);
            if (entity != null) {
                try {
                    String json = value.string();
                    ((JsonDeserializable) entity).deserialize(json, type);
                } catch (Exception exception) {
                    // IOExceptions, such as a failure while reading the body, go up to Retrofit;
                    // any other exception is logged and the created instance is still returned.
                    if (exception instanceof IOException) {
                        throw (IOException) exception;
                    }
                    Log.printStackTrace(exception);
                }
            }
        }

        return entity;
    }

}
