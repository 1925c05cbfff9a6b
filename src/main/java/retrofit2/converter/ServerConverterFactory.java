/*
 * Retrofit converter factory that builds a ServerResponseBodyConverter for every response type,
 * handing it both the raw class and the full generic type.
 */
package retrofit2.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ServerConverterFactory extends Converter.Factory {

    private ServerConverterFactory() {

    }

    public static ServerConverterFactory create() {
        return new ServerConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // getRawType drops type arguments, so List<Foo> gives List; the full type is passed along
        // for deserialization.
        Class<?> clsType = getRawType(type);
        return new ServerResponseBodyConverter(clsType, type);
    }

}
