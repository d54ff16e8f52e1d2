/*
 * Reads a body to its end through ResponseBodyWithDownloadProgress with one callback that records
 * each percent it is given. It then checks the reports for a body of known length and one of
 * unknown length.
 */
package tv.federal.di.services

import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

class ResponseBodyWithDownloadProgressTest {

    private fun readAll(body: ResponseBody, reported: MutableList<Int>): Long {
        val callbacks = hashSetOf<IDownloadProgressCallback>(object : IDownloadProgressCallback {
            override fun downloadUpdate(percent: Int) {
                reported += percent
            }
        })
        return ResponseBodyWithDownloadProgress(body, callbacks).source().readAll(Buffer())
    }

    @Test
    fun eachNewWholePercentIsReportedOnceAsTheBytesArriveUpTo100() {
        val size = 100_000L
        val reported = mutableListOf<Int>()

        // 100,000 zero bytes with their length given, so percentages can be computed.
        val read = readAll(Buffer().write(ByteArray(size.toInt())).asResponseBody(null, size), reported)

        assertEquals(size, read)
        // okio hands the bytes on in segments of 8 KiB: several reads, several steps
        assertEquals(reported.sorted().distinct(), reported)
        // The list equals its sorted, distinct copy, so the percentages rise strictly, and the
        // last is 100 once every byte is read.
        assertEquals(true, reported.size > 5)
        assertEquals(100, reported.last())
    }

    @Test
    fun withoutAKnownLengthNothingIsReported() {
        val reported = mutableListOf<Int>()

        // A length of -1 means unknown, and no percentage can be computed from it.
        readAll(Buffer().write(ByteArray(50_000)).asResponseBody(null, -1), reported)

        assertEquals(emptyList<Int>(), reported)
    }
}
