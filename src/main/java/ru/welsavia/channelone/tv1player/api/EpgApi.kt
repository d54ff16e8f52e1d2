/*
 * A Retrofit call that fetches the EPG from an absolute URL given per call.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse

interface EpgApi {
    @GET
    fun getEpg(@Url url: String): Call<EpgResponse>
}
