/*
 * Declares the Retrofit interface for the activation server and builds its single shared INSTANCE
 * over an OkHttp client with restricted TLS versions. Callers build a Request with Request.make
 * and pass it to activate, which posts it as JSON and returns a Call whose body is discarded as
 * Void.
 */
package com.fentevik.caller.http;

import com.fentevik.caller.BuildConfig;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Converter factories are consulted in the order they were added; the scalars one only handles
 * strings, primitives and their boxed types, so a Request body falls through to Gson.
 */
public interface ActivationServer {
    /**
     * Http client used to communicate with the activation server API.  The initializer
     * of this interface designates the connection security specifications, at this
     * time limiting communications to TLS 1.2 and 1.3.
     */
    ActivationServer INSTANCE =
            new Retrofit.Builder()
                    .client(
                            new OkHttpClient.Builder()
                                    .connectionSpecs(
                                            Collections.singletonList(
                                                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
                                                            .build()
                                            )
                                    )
                                    .build()
                    )
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(BuildConfig.activation_server)
                    .build()
                    .create(ActivationServer.class);


    /**
     * Post activation code to server.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/activation-server")
    Call<Void> activate(@Body Request request);

    /**
     * Gson serializes the private fields directly, so the posted JSON has the keys phoneNumber and
     * code whether or not the getters are used.
     */
    @SuppressWarnings("unused")
    class Request {
        private String phoneNumber;
        private String code;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getCode() {
            return code;
        }

        /**
         * The only way to fill the fields, since the class has no setters.
         */
        public static Request make(String phoneNumber, String code) {
            Request request = new Request();
            request.phoneNumber = phoneNumber;
            request.code = code;
            return request;
        }
    }
}
