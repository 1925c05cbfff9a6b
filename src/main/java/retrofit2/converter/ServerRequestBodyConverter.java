/*
 * Turns a request object into a JSON request body with the application/json UTF-8 media type.
 * Content comes from toJson() only when the configured class implements JsonSerializable.
 */
package retrofit2.converter;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.model.JsonSerializable;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

class ServerRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Class<T> tClass;

    ServerRequestBodyConverter(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        String content = "";
        // When the class is null or not JsonSerializable, or toJson throws (the exception is
        // logged), content stays the empty string.
        if ((this.tClass != null) && (JsonSerializable.class.isAssignableFrom(this.tClass))) {
            try {
                JsonSerializable serializable = (JsonSerializable) value;
                content = serializable.toJson().toString();
            } catch (Exception exception) {
                Log.printStackTrace(exception);
            }
        }

        // A body is created in every case, so a failed serialization sends an empty body instead
        // of failing the call.
        return RequestBody.create(MEDIA_TYPE, content);
    }

}
