package tv.federal.di.services;

import javax.inject.Inject;

/**
 * The services every presenter shares; AppComponent.inject fills them in.
 */
public class CoreServices {

    @Inject
    ApiService mApiService;

    public ApiService getApiService() {
        return mApiService;
    }
}
