/*
 * Builds one shared Retrofit instance over one shared OkHttpClient, with Gson for conversion.
 * getClient creates both on its first call. Later calls return that same instance and ignore their
 * context and timeouts. The client caches responses on disk only when a context is given.
 */
package ru.welsavia.channelone.tv1player.api;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class provides http client for retrofit
 */

public class RetrofitOkHttpClient {

    private static final String STUB_URL = "https://example.com/";
    /**
     * Gson reads and writes Date fields with this pattern, which has millisecond precision and a
     * numeric zone offset.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, the largest size the disk cache may reach.
     */
    private static final int MAX_CACHE_SIZE = 15 * 1024 * 1024;
    private static Retrofit retrofit = null;
    private static OkHttpClient okHttpClient = null;

    /**
     * Places the cache in the app's cache directory.
     */
    private static Cache createCache(Context context) {
        return new Cache(context.getCacheDir(), MAX_CACHE_SIZE);
    }

    private static Converter.Factory createConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create());
    }

    private static OkHttpClient createOkHttpClient(Context context,
                                                   long connectTimeout,
                                                   long readTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .cache(context != null ? createCache(context) : null);

        // OkHttp requires HTTP_1_1 in this list; HTTP_2 is used only when the server negotiates
        // it.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.HTTP_2);

        builder.protocols(protocols);

        return builder.build();
    }

    public static Retrofit getClient(Context context,
                                     long connectTimeout,
                                     long readTimeout) {
        // The timeouts apply only on the first call, because the client is built once and then
        // kept.
        if (retrofit == null) {
            if (okHttpClient == null) {
                okHttpClient = createOkHttpClient(context, connectTimeout, readTimeout);
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(STUB_URL)
                    .client(okHttpClient)
                    .addConverterFactory(createConverterFactory())
                    .build();
        }
        return retrofit;
    }


}
