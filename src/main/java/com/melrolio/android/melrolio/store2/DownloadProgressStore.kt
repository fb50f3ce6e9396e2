/*
 * Tracks download state per tag and lets at most one live download run for each tag. Progress
 * events from the bus become (tag, Downloading) pairs on a shared subject. Error, completion and
 * cancel first drop the tag's active disposable, then push Failure, Finished or Pending onto that
 * same subject. Callers of download or observeStatus see only their own tag's states; the stream
 * completes after Finished and errors on Failure. The activeDownloads map, locked on itself,
 * decides whether a download starts and whether observeStatus watches live progress or reports
 * Finished at once.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DownloadProgressEvent
import com.melrolio.android.melrolio.managers.download.BaseDownloadTask
import com.melrolio.android.melrolio.managers.download.DownloadState
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Collections

internal class DownloadProgressStore(progressBus: EventBus<DownloadProgressEvent>) : DownloadTracker {

    /**
     * Map of active downloadable tags to the disposables to keep the downloads alive.
     */
    private val activeDownloads = Collections.synchronizedMap(hashMapOf<String, Disposable>())
    /**
     * Shared stream of (tag, state) pairs fed by the bus and by the tracker callbacks; as a
     * PublishSubject it replays nothing, so subscribers see only states pushed after they
     * subscribe.
     */
    private val progressSubject: Subject<Pair<String, DownloadState>> = PublishSubject.create()

    init {

        // Every bus event is mapped to a Downloading pair and forwarded into the subject for the
        // life of the store.
        progressBus
                .asObservable()
                .map(ProgressPairMapper)
                .subscribe { progressSubject.onNext(it) }

    }

    override fun cancel(tag: String) = cancelDownload(tag)

    override fun onDownloadError(downloadableFile: BaseDownloadTask, throwable: Throwable) {
        com.toxicbakery.logging.Arbor.d("Received notification of error for %s", downloadableFile.tag)

        // The tag is removed before Failure is emitted, so a later download call for the same tag
        // starts a new download instead of being ignored.
        disposeActive(downloadableFile.tag)
        progressSubject.onNext(downloadableFile.tag to DownloadState.Failure(throwable))
    }

    override fun remove(downloadableFile: BaseDownloadTask) {
        com.toxicbakery.logging.Arbor.d("Received notification of completion for %s", downloadableFile.tag)

        disposeActive(downloadableFile.tag)
        // Finished makes every watcher of this tag complete through the takeUntil in
        // ProgressErrorTransformer.
        progressSubject.onNext(downloadableFile.tag to DownloadState.Finished)
    }

    override fun observeStatus(tag: String): Observable<DownloadState> {
        com.toxicbakery.logging.Arbor.d("Creating progress observable for %s", tag)

        // observeRaw chooses between live progress and an immediate Finished; the transformer then
        // ends or errors the stream.
        return observeRaw(tag).compose(progressTransformer())
    }

    override fun download(downloadableFile: BaseDownloadTask, startDownloadCallback: () -> Disposable): Observable<DownloadState> {

        return Observable.create {

            com.toxicbakery.logging.Arbor.d("Request to start or monitor download for %s", downloadableFile.tag)

            // The monitor subscribes before the download is started below, so states pushed once
            // the callback has begun are not lost to this PublishSubject subscriber.
            val disposable = progressSubject.compose(filterByTag(downloadableFile.tag)).compose(progressTransformer())

                .subscribe(
                    { progress -> it.onNext(progress) },
                    { error -> it.onError(error) },
                    { it.onComplete() }
                )

            // Only start the download when no live download is registered for the tag
            synchronized(activeDownloads) {

                when {
                    // Only an entry that exists and is not disposed blocks a start, so a second
                    // caller for a running tag just monitors it. A missing or disposed entry lets
                    // the callback run, and its disposable replaces the old one.
                    activeDownloads[downloadableFile.tag]?.isDisposed == false -> com.toxicbakery.logging.Arbor.d("Ignoring in progress download request for %s", downloadableFile.tag)
                    else -> activeDownloads[downloadableFile.tag] = startDownloadCallback()
                }

            }

            // Disposing the returned observable ends only this monitor; the download itself stays
            // registered until cancel, error or completion removes it.
            it.setCancellable {

                com.toxicbakery.logging.Arbor.d("Ending progress monitor for %s", downloadableFile.tag)
                disposable.dispose()

            }

        }

    }

    private fun disposeActive(tag: String) {
        synchronized(activeDownloads) {
            // For an unknown tag remove returns null and nothing is disposed, so calling this
            // twice for one tag does nothing the second time.
            activeDownloads.remove(tag)?.dispose()
        }
    }

    private fun cancelDownload(tag: String) {
        disposeActive(tag)
        // Pending does not match the completion filter, so watchers of the tag stay subscribed
        // after a cancel.
        progressSubject.onNext(tag to DownloadState.Pending)
    }

    private fun observeRaw(tag: String): Observable<DownloadState> = synchronized(activeDownloads) {

        when {
            // Any entry counts, live or disposed. Without one, the tag reads as Finished, which
            // the transformer passes on before it completes.
            activeDownloads.containsKey(tag) -> progressSubject.compose(filterByTag(tag))
            else -> Observable.just(DownloadState.Finished)
        }

    }

    companion object ProgressStreams {

        private fun filterByTag(tag: String): ObservableTransformer<Pair<String, DownloadState>, DownloadState> = TagFilterTransformer(tag)

        private fun progressTransformer(): ObservableTransformer<DownloadState, DownloadState> = ProgressErrorTransformer

    }

    private class TagFilterTransformer(private val tag: String) : ObservableTransformer<Pair<String, DownloadState>, DownloadState> {

        override fun apply(parentObservable: Observable<Pair<String, DownloadState>>) = parentObservable
            .filter { (first) -> first == tag }
            .map { (_, second) -> second }

    }

    /**
     * Completes the stream once the download is finished and turns a failure into an error.
     */
    private object ProgressErrorTransformer : ObservableTransformer<DownloadState, DownloadState> {

        /**
         * takeUntil still emits the Finished item before it completes, and flatMap then turns any
         * Failure into onError carrying that failure's throwable.
         */
        override fun apply(parentObservable: Observable<DownloadState>) = parentObservable
            .takeUntil(CompleteProgressFilter)
            .flatMap(ProgressErrorFlattener)

        private object CompleteProgressFilter : Predicate<DownloadState> {
            override fun test(progress: DownloadState) = progress is DownloadState.Finished
        }

        private object ProgressErrorFlattener : Function<DownloadState, ObservableSource<DownloadState>> {
            override fun apply(progress: DownloadState) = when {
                progress is DownloadState.Failure -> Observable.error<DownloadState>(progress.throwable)
                else -> Observable.just(progress)
            }
        }

    }

    private object ProgressPairMapper : Function<DownloadProgressEvent, Pair<String, DownloadState.Downloading>> {
        override fun apply(progressEvent: DownloadProgressEvent): Pair<String, DownloadState.Downloading> {
            val (tag, bytesRead, contentLength) = progressEvent
            // Byte counts become doubles; for example, 512 bytes read of 2048 gives
            // Downloading(512.0, 2048.0).
            return tag to DownloadState.Downloading(bytesRead.toDouble(), contentLength.toDouble())
        }
    }

}
