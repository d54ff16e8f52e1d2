/*
 * Pins the proxy's URL layout: the proxy host and port, then /scheme/host:port/path with the
 * query. Playlist rewriting applies this to every http or https link, and toOriginUrl turns such a
 * path back.
 */
package com.dorsaren.sdk.proxy

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProxyUrlsTest {
    private val urls = ProxyUrls("localhost", 9000)

    @Test
    fun everyHttpLinkOfAPlaylistLeadsToTheProxy() {
        val manifest = """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",URI="audio/index.m3u8",DEFAULT=YES
            #EXT-X-STREAM-INF:BANDWIDTH=800000
            low/index.m3u8?token=1
            #EXT-X-STREAM-INF:BANDWIDTH=1600000
            /abs/high.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=3000000
            https://other.example:8443/hd.m3u8
            #EXT-X-SESSION-KEY:METHOD=SAMPLE-AES,URI="skd://key-id"
        """.trimIndent() + "\n"

        // Relative links resolve against the manifest's directory and root-relative ones against
        // its host. The default port 80 is written out, the manifest's own query is not carried
        // over, and the skd key URI stays as it is.
        val rewritten = urls.rewriteHlsManifest(manifest, "http://cdn.example/live/ch1/master.m3u8?s=abc".toHttpUrl())

        assertEquals(
            """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",URI="http://localhost:9000/http/cdn.example:80/live/ch1/audio/index.m3u8",DEFAULT=YES
            #EXT-X-STREAM-INF:BANDWIDTH=800000
            http://localhost:9000/http/cdn.example:80/live/ch1/low/index.m3u8?token=1
            #EXT-X-STREAM-INF:BANDWIDTH=1600000
            http://localhost:9000/http/cdn.example:80/abs/high.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=3000000
            http://localhost:9000/https/other.example:8443/hd.m3u8
            #EXT-X-SESSION-KEY:METHOD=SAMPLE-AES,URI="skd://key-id"
            """.trimIndent() + "\n",
            rewritten
        )
    }

    @Test
    fun proxyPathLeadsBackToTheOrigin() {
        val proxied = urls.toProxyUrl("https://cdn.example/live/ch1/index.m3u8?s=abc&cdn=x").toHttpUrl()

        assertEquals("https://cdn.example/live/ch1/index.m3u8?s=abc&cdn=x",
            urls.toOriginUrl(proxied.encodedPath, proxied.encodedQuery))
        // An empty query adds no question mark, and an explicit port is kept.
        assertEquals("http://cdn.example:8080/seg.ts", urls.toOriginUrl("/http/cdn.example:8080/seg.ts", ""))
        // A path without the scheme and host segments gives null, as does a non-http scheme passed
        // to toProxyUrl.
        assertNull(urls.toOriginUrl("/favicon.ico", null))
        assertNull(urls.toProxyUrl("rtmp://cdn.example/live"))
    }
}
