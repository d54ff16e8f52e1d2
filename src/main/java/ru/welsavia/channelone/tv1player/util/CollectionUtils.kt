/*
 * Builds lists and queues of non-empty URLs from a preferred URL plus alternatives. The
 * two-argument variants always put the single URL first and shuffle the others on every call.
 * Duplicates are kept.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

internal object CollectionUtils {

    @JvmStatic
    fun createValidList(url: String?, urls: List<String>?): List<String> {
        return mutableListOf<String>()
            .apply {

                // For example, url "a" with urls ["b", "", "c"] gives ["a", "b", "c"] or ["a",
                // "c", "b"], and the empty entry is dropped.
                url?.let {
                    if (url.isNotEmpty()) add(it)
                }

                urls?.let { list ->
                    list.shuffled().forEach {
                        if (it.isNotEmpty()) add(it)
                    }
                }
            }
    }

    @JvmStatic
    fun createValidQueue(url: String?, urls: List<String>?): Queue<String> {
        return ConcurrentLinkedQueue<String>().apply {

            url?.let {
                if (url.isNotEmpty()) add(it)
            }

            urls?.let { list ->
                list.shuffled().forEach {
                    if (it.isNotEmpty()) add(it)
                }
            }
        }
    }

    /**
     * Unlike the overload above, this keeps the given order and does not shuffle.
     */
    @JvmStatic
    fun createValidQueue(urls: List<String>?): Queue<String>  {
        return ConcurrentLinkedQueue<String>().apply {
            urls?.let { list ->
                list.forEach {
                    if (it.isNotEmpty()) add(it)
                }
            }
        }
    }
}
