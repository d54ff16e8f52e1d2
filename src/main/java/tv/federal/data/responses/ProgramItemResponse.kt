/*
 * Program entry that Gson fills from JSON, with the channel ID under the key "channel_id" and the
 * title, description, start and end kept as nullable strings. The setters are private and the
 * class has no other mutators, so the values stay at their defaults of 0 and null unless
 * deserialization sets them.
 */
package tv.federal.data.responses

import com.google.gson.annotations.SerializedName

class ProgramItemResponse {

    /**
     * This field is private and has no getter, yet it still takes part in equals, hashCode and
     * toString.
     */
    private var id: Int = 0

    @SerializedName("channel_id")
    var channelID: Int = 0
        private set

    var title: String? = null
        private set

    var description: String? = null
        private set

    var start: String? = null
        private set

    var end: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is ProgramItemResponse)
            return false

        if (id != other.id)
            return false

        if (channelID != other.channelID)
            return false

        if (title != other.title)
            return false

        if (description != other.description)
            return false

        if (start != other.start)
            return false

        if (end != other.end)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + channelID
        // Calling hashCode on a nullable String yields 0 for null, so missing fields hash without
        // throwing.
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProgramItemResponse(id=$id, channelID=$channelID, title=$title, description=$description, start=$start, end=$end)"
    }
}
