/*
 * Lazily builds one shared OkHttpClient and one Retrofit on top of it, both under the class lock,
 * so concurrent callers get the same instances. Retrofit needs a base URL to build, but an
 * absolute @Url replaces it on every call.
 */
package ru.welsavia.channelone.tv1player.api;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Retrofit client without a disk cache, for the SDK's secondary requests (remote config, EPG,
 * capping, VLight, AdFox). Every call passes an absolute URL.
 */
public class RetrofitSimpleClient {

    private static final String STUB_URL = "https://example.com/";
    /**
     * Ten seconds, used for both connect and read.
     */
    private static final long TIMEOUT_MS = 10_000L;

    private static Retrofit retrofit = null;
    private static OkHttpClient okHttpClient = null;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Reuses getOkHttpClient, so every API shares one client, its timeouts and its
            // connection pool.
            retrofit = new Retrofit.Builder()
                    .baseUrl(STUB_URL)
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .build();
        }
        return retrofit;
    }
}
