/*
 * Wraps a value in a WeakReference, which does not keep it from garbage collection.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

fun <T : Any> weak(value: T): WeakReference<T> = WeakReference(value)
