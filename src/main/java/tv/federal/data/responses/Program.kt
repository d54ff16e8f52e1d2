package tv.federal.data.responses

/**
 * What a channel shows now: the current and next titles, the current programme's length in
 * seconds, and the seconds from now until the next one starts.
 */
class Program(
    val current: String,
    val next: String,
    val duration: Long,
    val nextProgramStart: Long
)
