package com.dorsaren.sdk

import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The origin (CDN) for the tests: serves fixed files on localhost, logs each request path and can
 * answer the first requests for a path with 500.
 */
class OriginServer(private val files: Map<String, Pair<String, ByteArray>>) : NanoHTTPD("localhost", 0) {
    val requests = CopyOnWriteArrayList<String>()
    private val failures = mutableMapOf<String, Int>()

    init {
        start(SOCKET_READ_TIMEOUT, true)
    }

    fun url(path: String) = "http://localhost:$listeningPort$path"

    fun failNext(path: String, times: Int) = synchronized(failures) { failures[path] = times }

    override fun serve(session: IHTTPSession): Response {
        requests += session.uri
        val fail = synchronized(failures) {
            val left = failures[session.uri] ?: 0
            if (left > 0) failures[session.uri] = left - 1
            left > 0
        }
        val file = files[session.uri]
        return when {
            fail -> newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "failing")
            file == null -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "none")
            else -> newFixedLengthResponse(Response.Status.OK, file.first, file.second.inputStream(), file.second.size.toLong())
        }
    }
}
