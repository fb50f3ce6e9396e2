/*
 * Reports bytes read against total content length for the download named by tag.
 */
package com.melrolio.android.melrolio.browse.action

data class DownloadProgressEvent(
    val tag: String,
    val bytesRead: Long,
    val contentLength: Long
)
