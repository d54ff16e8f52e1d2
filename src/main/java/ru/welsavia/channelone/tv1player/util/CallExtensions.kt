package ru.welsavia.channelone.tv1player.util

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the call without blocking; a status outside 2xx throws HttpRequestException, a network or
 * parse failure throws as it came. Cancelling the coroutine cancels the call.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                continuation.resume(response)
            } else {
                continuation.resumeWithException(HttpRequestException(response.code()))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resumeWithException(t)
        }
    })
}

/**
 * The body of a successful answer, null when it has none.
 */
suspend fun <T> Call<T>.await(): T? = awaitResponse().body()
