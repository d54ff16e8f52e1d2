/*
 * Channel contract with identity, display data, category and stream sources; it is Parcelable so
 * channel lists can travel as intent extras.
 */
package tv.federal.domain.entities

import android.os.Parcelable

import tv.federal.data.models.ChannelListItem
import tv.federal.data.responses.IChannelSource

interface IChannel : ChannelListItem, Parcelable {
    val id: Int
    val name: String
    val logo: String
    val categoryID: Int
    val sources: List<IChannelSource>
}
