/*
 * Turns the download cache's state stream for one title into progress updates on a ProgressView.
 * When a view attaches, observeDownload subscribes to the stream for the view's progress title. It
 * samples that stream every 200 ms and keeps only Downloading, Finished and Failure states. It
 * then publishes formatted progress, switches the view to idle, or logs. The subscription is held
 * in progressDisposable, which refreshView disposes.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.managers.download.DownloadCache
import com.melrolio.android.melrolio.managers.download.DownloadState
import com.melrolio.android.melrolio.presentation.browse.ProgressView
import com.melrolio.android.melrolio.presentation.browse.ProgressViewAction
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.util.clampDouble
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit

class DocumentDownloadPresenter(private val documentDownloadManager: DownloadCache) : BasePresenter<ProgressView>() {

    /**
     * Starts out already disposed, so refreshView can dispose it before any subscription exists
     * without a null check.
     */
    private var progressDisposable: Disposable = Disposables.disposed()


    override fun refreshView() {
        super.refreshView()

        // Stops the current progress subscription on refresh; attachView starts a new one.
        progressDisposable.dispose()
    }


    override fun attachView(view: ProgressView) {
        super.attachView(view)

        observeDownload(view.getProgressTitle())
    }


    override fun createView(): ProgressView {
        return Proxy.newProxyInstance(
            ProgressView::class.java.classLoader,
            arrayOf(ProgressView::class.java), NoopInvocationHandler
        )
            .run { this as ProgressView }
    }

    private fun observeDownload(title: String) {
        // Sampling passes on only the latest state in each 200 ms window, which limits view
        // updates to about five per second.
        val progressAndValues = documentDownloadManager.load(title)
            .sample(200, TimeUnit.MILLISECONDS)
            .filter(DownloadProgressFilter)
            .subscribe(
                { progress ->
                    if (progress is DownloadState.Downloading) {
                        publishProgress(progress)
                    } else if (progress is DownloadState.Finished) {
                        requireView().showProgress(ProgressViewAction.ProgressIdle)
                    } else if (progress is DownloadState.Failure) {
                        Arbor.e(progress.throwable, "Progress error")
                    }
                },
                DownloadErrorLogger
            )

        progressDisposable = progressAndValues
    }

    private fun publishProgress(progress: DownloadState.Downloading) {
        val bytesRead = progress.bytesRead.toDouble()
        val contentLength = progress.contentLength.toDouble()

        val bytesReadInMb = bytesRead / (1024.0 * 1024.0)
        val contentLengthInMb = contentLength / (1024.0 * 1024.0)

        // Both sizes are divided by the same factor, so this equals bytesRead / contentLength:
        // 5,242,880 of 10,485,760 bytes gives 5.00 MB of 10.00 MB, 0.5, then 50.0 and "50%".
        val decimal = bytesReadInMb / contentLengthInMb

        val progressValue = clampDouble(
            decimal * 100,
            0.0,
            100.0
        )

        val bytesReadInMbStr =
            String.format(Locale.US, "%.2f", bytesReadInMb)

        val contentLengthInMbStr =
            String.format(Locale.US, "%.2f", contentLengthInMb)

        val progressMbString = "$bytesReadInMbStr MB of $contentLengthInMbStr MB"

        // Below 0.01 MB (about 10 KB read), the text stays "0%" whatever the ratio. For example,
        // 5,000 of 8,000 bytes shows "0%", while the bar still gets 62.
        val progressString = if (bytesReadInMb < 0.01) {
            "0%"
        } else {
            // The text rounds but the bar value truncates with toInt, so 99.6 shows "100%" with a
            // bar of 99.
            String.format(Locale.US, "%.0f%%", progressValue)
        }

        requireView().showProgress(
            ProgressViewAction.ProgressUpdate(
                progressString,
                progressMbString,
                progressValue.toInt()
            )
        )
    }

    private object DownloadProgressFilter : Predicate<DownloadState> {
        override fun test(progress: DownloadState): Boolean = progress is DownloadState.Downloading ||
            progress is DownloadState.Finished || progress is DownloadState.Failure
    }

    /**
     * Receives stream errors; without an error consumer, RxJava would report an unhandled error
     * instead of logging it.
     */
    private object DownloadErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Arbor.e(e, "Progress error")
        }
    }
}
