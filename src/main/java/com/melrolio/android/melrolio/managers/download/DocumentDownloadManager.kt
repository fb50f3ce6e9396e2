package com.melrolio.android.melrolio.managers.download

/**
 * The document download manager the provider, the download service and its controller ask for is
 * the download cache: it starts a [BaseDownloadTask] (DownloadAPI into the "CACHE_DISK_FILE"
 * directory) and reports its [DownloadState].
 */
typealias DocumentDownloadManager = DownloadCache
