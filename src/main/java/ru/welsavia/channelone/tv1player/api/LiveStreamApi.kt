package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession

/**
 * The streams API (stream URLs and the viewer's geo), the HLS session API and the ad API.
 */
interface LiveStreamApi {
    @GET
    fun getLiveStreamList(@Url url: String): Call<LiveStreamList>

    @GET
    fun getSession(@Url url: String): Call<LiveStreamSession>

    @GET
    fun getAdvertStream(@Url url: String): Call<AdvertStream>
}
