/*
 * Builds the Retrofit clients for the main API, the MediascopeApi counter endpoint and file
 * downloads. The main and MediascopeApi clients share one OkHttpClient, created in the constructor
 * with 60-second connect and 30-second read timeouts and body-level logging. File downloads get a
 * separate client whose only interceptor wraps response bodies to report progress. Each provide
 * method builds a fresh Retrofit instance whenever it is called, and the base URLs come from
 * ApiService's static getters.
 */
package tv.federal.di.modules;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.ValvoroSource;
import tv.federal.data.responses.WebviewSource;
import tv.federal.di.services.ApiService;
import tv.federal.di.services.IDownloadProgressCallback;

@Module
public class RetrofitModule {
    /**
     * Shared by provideApi and provideMediascopeApi, and built once per module instance.
     */
    private final OkHttpClient httpClient;
    private final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

    public RetrofitModule() {
        // BODY logs the headers and full request and response bodies of every call made on the
        // shared client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    @Provides
    public ApiService.Api provideApi() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Picks the channel source implementation by its "type" field
        gsonBuilder.registerTypeAdapter(IChannelSource.class, new JsonDeserializer<IChannelSource>() {
            @Override
            public IChannelSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // The element must be a JSON object with a string "type" field.
                JsonObject object = json.getAsJsonObject();
                String type = object.get("type").getAsString();
                switch (type) {
                    case "native":
                        NativeSource.StreamType defaultStream = null;
                        JsonElement streamHQ = object.get("streamHQ");
                        // An absent or JSON-null streamHQ gives a null high-quality stream instead
                        // of an exception.
                        String streamHQValue = streamHQ != null && !streamHQ.isJsonNull() ? streamHQ.getAsString() : null;
                        JsonElement defaultStreamElement = object.get("defaultStream");
                        // valueOf needs an exact enum constant name, so an absent, null or
                        // unmatched defaultStream leaves defaultStream null, because the catch
                        // ignores the exception.
                        try {
                            defaultStream = NativeSource.StreamType.valueOf(defaultStreamElement.getAsString());
                        } catch (Exception ex) {
                        }
                        // streamSQ, startAsValvoro and sendStats are required; a missing one
                        // throws a NullPointerException.
                        return new NativeSource(
                                object.get("streamSQ").getAsString(),
                                streamHQValue,
                                defaultStream,
                                object.get("startAsValvoro").getAsBoolean()
                                , object.get("sendStats").getAsBoolean()
                        );
                    case "valvoro":
                        return new ValvoroSource(object.get("config").getAsString());
                    case "webview":
                        return new WebviewSource(object.get("url").getAsString());
                    // Any other type string, for example "hls", deserializes to null.
                    default:
                        return null;
                }
            }
        });

        // The RxJava2 adapter lets Api methods return Observable, and the Gson converter, with the
        // adapter above, maps response JSON to Channels and the other response types.
        return new Retrofit.Builder()
                .baseUrl(ApiService.getApiUrl())
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build()
                .create(ApiService.Api.class);
    }

    @Provides
    public ApiService.FilesApi provideFilesApi(HashSet<IDownloadProgressCallback> downloadProgressCallbacks) {
        // A separate client, so the progress-reporting interceptor applies only to FilesApi
        // downloads; this client has no logging interceptor.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ApiService.DownloadFileInterceptor(downloadProgressCallbacks))
                .build();
        // Retrofit requires a base URL, and downloadFile always passes an absolute @Url, which
        // replaces it. No converter or call adapter is added because the method returns
        // Call<ResponseBody>, which Retrofit handles by default.
        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("http://localhost/")
                .build()
                .create(ApiService.FilesApi.class);
    }

    @Provides
    public ApiService.MediascopeApi provideMediascopeApi() {
        // No converter is registered, so MediascopeApi methods can only return a raw ResponseBody,
        // as tickCounter does.
        return new Retrofit.Builder()
                .baseUrl(ApiService.getMediascopeUrl())
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.MediascopeApi.class);
    }
}
