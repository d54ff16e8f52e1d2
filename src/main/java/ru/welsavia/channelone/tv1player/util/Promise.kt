/*
 * Lets one coroutine suspend in await() until another caller invokes emit or emitThrow. A result
 * emitted before anyone awaits is stored and handed over as soon as await runs.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class Promise<T> {

    private data class BreakawayValue<T>(val value: T)

    private var continuation: CancellableContinuation<T>? = null

    /**
     * Wrapping keeps a null T apart from the case where no value is stored.
     */
    private var breakawayValue: BreakawayValue<T>? = null
    private var breakawayThrowable: BreakawayValue<Throwable>? = null

    suspend fun await(): T = coroutineScope {
        try {
            suspendCancellableCoroutine<T> { synchronized(this@Promise) {
                // Under the same lock as the emits, so a value emitted meanwhile is either stored
                // before this reads it or delivered to the continuation set here.
                continuation = it

                val throwable = breakawayThrowable
                val value = breakawayValue

                when {
                    // If both an error and a value were stored before await, the error wins. A
                    // repeated emit of the same kind replaces the earlier one.
                    throwable != null -> it.resumeWithException(throwable.value)
                    value != null -> it.resume(value.value)
                }
            } }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Cancels only a continuation that is still waiting, so before await it does nothing.
     */
    fun cancel() {
        continuation?.let { c ->

            if (c.isActive && !c.isCancelled) {
                c.cancel(CancellationException())
            }
        }
    }

    @Synchronized
    fun emit(item: T) {

        continuation?.let {
            // If a continuation is set but already resumed or cancelled, the item is neither
            // delivered nor stored.
            if (it.isActive) it.resume(item)

        } ?: run {
            breakawayValue = BreakawayValue(item)
        }
    }

    @Synchronized
    fun emitThrow(e: Throwable) {

        continuation?.let {
            if (it.isActive) it.resumeWithException(e)

        } ?: kotlin.run {
            breakawayThrowable = BreakawayValue(e)
        }
    }
}
