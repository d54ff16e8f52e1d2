package ru.valvoro.core

import java.lang.ref.WeakReference
import java.util.ArrayList

class MulticastDelegate<T : Any> {
    private val weakDelegates = ArrayList<WeakReference<T>>()

    /**
     * Held weakly: the caller must keep its own reference or the delegate is dropped.
     */
    fun addDelegate(delegate: T) {
        weakDelegates.add(weak(delegate))
    }

    operator fun invoke(invocation: (T) -> Unit) {
        // Drop delegates that have already been garbage collected
        weakDelegates.retainAll { it.get() != null }
        for (reference in weakDelegates) {
            // A delegate may still be collected after the filtering above
            val delegate = reference.get() ?: continue
            invocation(delegate)
        }
    }
}
