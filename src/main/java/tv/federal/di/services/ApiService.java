/*
 * Holds the Retrofit interfaces the app calls: the main channel and program API, the MediascopeApi
 * counter, file downloads, and a stats API whose host is only known at runtime. The first three
 * arrive through the constructor. StatsApi is built later by createStatsApiClient on an
 * OkHttpClient made in the constructor, so getStatsApi returns null until that method has been
 * called. Two interceptors live here: one wraps download responses to report progress, and the
 * other rewrites the URLs of stats requests.
 */
package tv.federal.di.services;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Program;
import tv.federal.data.responses.ProgramItemResponse;

public class ApiService {
    private final Api mApi;
    private final MediascopeApi mediascopeApi;
    private FilesApi filesApi;
    private StatsApi statsApi;
    /**
     * Kept so that every createStatsApiClient call reuses one connection pool and one interceptor
     * chain.
     */
    private final OkHttpClient statsApiClient;

    public ApiService(Api api, MediascopeApi mediascopeApi, FilesApi filesApi) {
        mApi = api;
        this.mediascopeApi = mediascopeApi;
        this.filesApi = filesApi;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run before network ones, so the logger records the URL after
        // StatsRequestInterceptor has rewritten it.
        statsApiClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(120,TimeUnit.SECONDS)
                .addNetworkInterceptor(interceptor)
                .addInterceptor(new StatsRequestInterceptor())
                .build();
    }

    public static String getApiUrl() {
        return "https://federal.tv";
    }

    public static String getMediascopeUrl() {
        return "https://www.tns-counter.ru";
    }

    /**
     * host must be a bare host name, because the https scheme is added here. Each call replaces
     * statsApi with a new instance.
     */
    public void createStatsApiClient(String host) {
        statsApi = new Retrofit.Builder()
                .baseUrl("https://" + host)
                .client(statsApiClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(StatsApi.class);
    }

    public Api getApi() {
        return mApi;
    }

    public FilesApi getFilesApi() {
        return filesApi;
    }

    public MediascopeApi getMediascopeApi() {
        return mediascopeApi;
    }

    public StatsApi getStatsApi() {
        return statsApi;
    }

    public interface Api {
        @GET("/api/v6/android/channels")
        Observable<Channels> getChannels(@Query("properties") String properties);

        /**
         * The full URL overrides the base URL, and properties is still appended as a query
         * parameter.
         */
        @GET
        Observable<Channels> getChannels(@Url String url, @Query("properties") String properties);

        @GET("api/android/programs/day")
        Observable<List<ProgramItemResponse>> getDayProgram(@Query("date") String date, @Query("timezoneOffset") long offset);

        @GET("api/android/program")
        Observable<Program> getProgram(@Query("id") long id);

        @GET
        Observable<ResponseBody> sendAdfoxTick(@Url String url);
    }

    public interface MediascopeApi {
        /**
         * With encoded = true, params is inserted into the path as given, so the caller must
         * supply text that is already encoded.
         */
        @GET("/V13a**{params}")
        Observable<ResponseBody> tickCounter(@Path(value = "params", encoded = true) String params);

        enum Params {
            catid,
            vcid,
            vcver,
            fts,
            vts,
            evtp,
            dvtp,
            adid,
            advid,
            mac,
            app,
            tmsec
        }
    }

    public interface FilesApi {
        @GET
        @Streaming
        Call<ResponseBody> downloadFile(@Url String url);
    }

    public interface StatsApi {
        /**
         * Both values are inserted as given, without percent-encoding. StatsRequestInterceptor
         * then turns any %3D left in the final URL into =.
         */
        @GET("{playlist}")
        Observable<ResponseBody> getChunk(@Path(value = "playlist", encoded = true) String playlist, @Query(value = "wmsAuthSign", encoded = true) String wmsAuth);

        @GET("{chunk}")
        Observable<ResponseBody> getDates(@Path(value = "chunk", encoded = true) String chunk, @Query("nimblesessionid") long sessionId, @Query(value = "wmsAuthSign", encoded = true) String wmsAuth);
    }

    public static class DownloadFileInterceptor implements Interceptor {
        private final HashSet<IDownloadProgressCallback> downloadProgressCallbacks;

        public DownloadFileInterceptor(HashSet<IDownloadProgressCallback> downloadProgressCallbacks) {
            this.downloadProgressCallbacks = downloadProgressCallbacks;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Wrap the response body to report download progress
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            // newBuilder keeps the status and headers and only the body is swapped; a response
            // with no body is returned unchanged.
            Response.Builder proxyResponse = response.newBuilder();

            if (responseBody != null) {
                proxyResponse.body(new ResponseBodyWithDownloadProgress(responseBody, downloadProgressCallbacks));
            }

            return proxyResponse.build();
        }
    }

    static class StatsRequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Turns every %3D in the URL back into =; for example, a query value abc%3D%3D becomes
            // abc==.
            String unescapedUrl = chain.request().url().toString().replace("%3D", "=");
            // Only the rewritten URL is carried into the new request, so the method and headers
            // come from the builder defaults: GET with no headers.
            Request request = new Request.Builder().url(unescapedUrl).build();
            return chain.proceed(request);
        }
    }
}
