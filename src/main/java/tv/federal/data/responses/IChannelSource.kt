package tv.federal.data.responses

import android.os.Parcelable

/**
 * One way to play a channel: native HLS, the Valvoro player or a web page. The JSON "type" field
 * picks the implementation (RetrofitModule).
 */
interface IChannelSource : Parcelable {
    /**
     * Whether leaving this source may show the app's full-screen ad.
     */
    fun hasAd(): Boolean
}
