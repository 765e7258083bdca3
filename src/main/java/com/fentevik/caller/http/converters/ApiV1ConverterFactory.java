/*
 * Supplies Retrofit converters for the v1 API. Request parameters that extend BaseRequest are sent
 * as the form body they build themselves. Response types are produced either by constructing a
 * BaseResponse subclass from the raw body or by parsing the body into a JSONObject. Returning null
 * for any other type lets Retrofit try the next registered factory. Parse and construction
 * failures surface as IOException, which Retrofit reports as a failed call.
 */
package com.fentevik.caller.http.converters;

import com.fentevik.caller.http.v1.requests.BaseRequest;
import com.fentevik.caller.http.v1.responses.BaseResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiV1ConverterFactory extends Converter.Factory {
    public static ApiV1ConverterFactory create() {
        return new ApiV1ConverterFactory();
    }

    private ApiV1ConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit
    ) {
        return BaseRequest.class.isAssignableFrom((Class<?>) type)
                ? RequestConverter.INSTANCE
                : null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit
    ) {
        Class<?> responseClass = (Class<?>) type;
        // BaseResponse is checked first; each such response type gets its own converter holding
        // its class.
        if (BaseResponse.class.isAssignableFrom(responseClass))
            return new ResponseConverter(responseClass);
        else if (JSONObject.class.isAssignableFrom(responseClass))
            return OrgJsonResponseConverter.INSTANCE;
        return null;
    }

    // Stateless, so one shared instance serves every request.
    private static class RequestConverter implements Converter<BaseRequest, RequestBody> {
        static final RequestConverter INSTANCE = new RequestConverter();

        @Override
        public RequestBody convert(BaseRequest request) {
            return request.toFormBody();
        }
    }

    private static class OrgJsonResponseConverter implements Converter<ResponseBody, JSONObject> {
        static final OrgJsonResponseConverter INSTANCE = new OrgJsonResponseConverter();

        @Override
        public JSONObject convert(ResponseBody value) throws IOException {
            try {
                // Reads the whole body as a string before parsing; malformed JSON is wrapped in
                // IOException.
                return new JSONObject(value.string());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private static class ResponseConverter<T extends BaseResponse> implements Converter<ResponseBody, T> {
        private final Class<? extends BaseResponse> responseClass;

        ResponseConverter(Class<? extends BaseResponse> responseClass) {
            this.responseClass = responseClass;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                // Requires each BaseResponse subclass to declare a constructor taking a
                // ResponseBody; if it is missing or throws, the failure is rethrown as
                // IOException.
                return (T) responseClass.getDeclaredConstructor(ResponseBody.class).newInstance(value);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
