/*
 * Callback interface through which a download reports its progress as a percentage.
 */
package tv.federal.di.services

interface IDownloadProgressCallback {
    fun downloadUpdate(percent: Int)
}
