/*
 * Implements DownloadCache by handing status, cancellation and downloads to a DownloadTracker
 * keyed by each task's tag, and touches the disk itself only to delete single files under
 * cacheDir.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.store2.DownloadTracker
import io.reactivex.Completable
import java.io.File

/**
 * Uses a persistent storage medium to cache downloads.
 * Uses 'cacheDir' as the cache target directory
 */
internal class DiskDownloadCache(
    private val cacheDir: File,
    private val downloadFileStore: DownloadTracker
) : DownloadCache {

    override fun load(tag: String) = downloadFileStore.observeStatus(tag)

    /**
     * Only cancels the tracked download for the tag and does not delete any cached file;
     * deleteFile does that.
     */
    override fun delete(tag: String) {
        downloadFileStore.cancel(tag)
    }

    /**
     * Passes the task along with a reference to its own download function, so the tracker decides
     * when that function runs.
     */
    override fun download(downloadableFile: BaseDownloadTask) = downloadFileStore.download(downloadableFile, downloadableFile::download)

    /**
     * ignoreElements drops every emitted DownloadState, so callers learn only whether the download
     * stream completed or failed.
     */
    override fun downloadCompletable(downloadableFile: BaseDownloadTask): Completable = download(downloadableFile).ignoreElements()

    override fun deleteFile(fileName: String) {
        File(cacheDir, fileName).delete()
    }
}
