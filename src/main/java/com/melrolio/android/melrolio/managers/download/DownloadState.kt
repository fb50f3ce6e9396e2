/*
 * Closed set of download states: pending, downloading with bytes read and content length, failed
 * with its cause, or finished.
 */
package com.melrolio.android.melrolio.managers.download

sealed class DownloadState {
    object Pending : DownloadState()
    data class Downloading(val bytesRead: Double, val contentLength: Double) : DownloadState()
    data class Failure(val throwable: Throwable) : DownloadState()
    object Finished : DownloadState()
}
