/*
 * The contract for loading, starting, cancelling and deleting downloads, with status reported as a
 * stream of DownloadState per tag.
 */
package com.melrolio.android.melrolio.managers.download

import io.reactivex.Completable
import io.reactivex.Observable

interface DownloadCache {
    fun load(tag: String): Observable<DownloadState>
    fun download(downloadableFile: BaseDownloadTask): Observable<DownloadState>
    fun delete(tag: String)
    fun downloadCompletable(downloadableFile: BaseDownloadTask): Completable
    fun deleteFile(fileName: String)
}
