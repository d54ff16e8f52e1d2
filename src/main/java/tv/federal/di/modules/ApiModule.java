/*
 * Builds the single ApiService from three Retrofit interfaces, which other modules in the
 * component must provide.
 */
package tv.federal.di.modules;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import tv.federal.di.services.ApiService;

@Module
public class ApiModule {

    @Provides
    @Singleton
    public ApiService provideApiService(ApiService.Api api, ApiService.MediascopeApi mediascopeApi, ApiService.FilesApi filesApi) {
        return new ApiService(api, mediascopeApi, filesApi);
    }
}
