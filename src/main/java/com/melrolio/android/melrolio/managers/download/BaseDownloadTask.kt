package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.store2.DownloadTracker
import com.melrolio.android.melrolio.util.storage.DiskSpaceChecker
import com.melrolio.android.melrolio.util.isSupportedMediaType
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import java.io.File
import okhttp3.ResponseBody

abstract class BaseDownloadTask(
    private val cacheDir: File,
    private val downloadRequestStore: DownloadTracker,
    private val diskSpace: DiskSpaceChecker
) {

    abstract val tag: String

    abstract val fileName: String

    abstract val fileSize: Long

    protected abstract fun downloadObservable(): Single<ResponseBody>

    /**
     * Success removes this task from the tracker. Failure deletes the partial file and reports the
     * error to the tracker instead.
     */
    fun download(): Disposable {
        return downloadCompletable()
            .subscribe({
                Arbor.d("Download finished for %s", tag)
                downloadRequestStore.remove(this)
            }) { e ->
                Arbor.e(e, "Failed to download %s.", tag)
                // Deletes partly written output so a later attempt does not find the file and
                // treat it as a valid cache hit.
                File(cacheDir, fileName).delete()
                downloadRequestStore.onDownloadError(this, e)
            }
    }

    // Checks disk space up front, then uses the cached file, skips streamable media, or downloads the file.
    private fun downloadCompletable(): Completable {
        return Completable.fromCallable { Arbor.d("Starting download for %s", tag) }
            .andThen(
                Completable.defer { when {
                    // Deferred until subscription, so the space check runs then and any exception
                    // it throws reaches the error handler in download().
                    !diskSpace.hasEnoughSpace(fileSize) ->
                        throw InsufficientDiskSpaceException()
                    else ->
                        when {
                            // An existing cached file wins over the media-type check, so cached
                            // media is reused rather than treated as streamable.
                            File(cacheDir, fileName).exists() -> logUsingCache()
                            File(cacheDir, fileName).isSupportedMediaType() -> logStreamingFormat()
                            else -> downloadFile()
                        }
                } }
            )

    }

    private fun downloadFile() =
        downloadObservable()
            .map { response -> fileName to response }
            .map(StreamToFileWriter(cacheDir))
            .ignoreElement()

    private fun logUsingCache(): Completable =
        Completable.fromCallable { Arbor.d("Using cache for %s", tag) }

    private fun logStreamingFormat(): Completable =
        Completable.fromCallable { Arbor.d("Media streaming format for %s", tag) }
}
