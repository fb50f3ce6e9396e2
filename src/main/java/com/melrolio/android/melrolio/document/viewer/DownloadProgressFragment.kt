/*
 * Shows download progress for one document. The presenter passes each ProgressViewAction to
 * showProgress, which pushes it into a BehaviorSubject. A subscription made in onResume and
 * cleared in onPause applies it on the main thread to the percentage text, the progress text and
 * the progress bar. Because the subject keeps its latest value, resuming replays the most recent
 * update.
 */
package com.melrolio.android.melrolio.document.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.presentation.browse.ProgressView
import com.melrolio.android.melrolio.presentation.browse.ProgressViewAction
import com.melrolio.android.melrolio.presenter.document.DocumentDownloadPresenter as ProgressPresenter
import com.melrolio.android.melrolio.presenter.document.ProgressPresenterModule
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.util.bindFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class DownloadProgressFragment :
    MvpFragment<ProgressView, ProgressPresenter>(),
    ProgressView {

    companion object Factory {
        /**
         * Create the fragment through this factory so getProgressTitle finds the tag, and keep the
         * key identical to the one read there.
         */
        fun newInstance(documentTag: String) =
            DownloadProgressFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_DOCUMENT_TAG", documentTag)
                }
            }
    }

    override val presenter: ProgressPresenter by instance()
    private val percentageTextView: TextView by bindFragmentView(R.id.progress_large_percent)
    private val progressTextView: TextView by bindFragmentView(R.id.progress_text)
    private val progressBarView: ProgressBar by bindFragmentView(R.id.progress_bar)
    private val disposables = CompositeDisposable()
    /**
     * The subject holds the last action, so an update sent while paused is replayed when onResume
     * subscribes again, while any older ones sent in between are dropped.
     */
    private val viewActionSubject = BehaviorSubject.create<ProgressViewAction>()

    private fun subscribeToViewActions(): Disposable =
        viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::handleProgress)

    private fun handleProgress(progressViewAction: ProgressViewAction) {
        return when (progressViewAction) {
            is ProgressViewAction.ProgressIdle -> {
                // Idle only logs, so the views keep the values from the last update.
                com.toxicbakery.logging.Arbor.v("Progress is complete")
            }
            is ProgressViewAction.ProgressUpdate -> {
                percentageTextView.text = progressViewAction.percentString
                progressTextView.text = progressViewAction.progressText
                progressBarView.progress = progressViewAction.percentInt
            }
        }
    }

    override fun showProgress(progressViewAction: ProgressViewAction) {
        // This only emits, and the views change later in handleProgress once a subscription
        // exists.
        viewActionSubject.onNext(progressViewAction)
    }

    /**
     * Throws when the fragment was built without newInstance or with a null tag.
     */
    override fun getProgressTitle(): String =
        arguments?.getString("EXTRA_DOCUMENT_TAG")
            ?: throw Exception("Missing required EXTRA_DOCUMENT_TAG")

    override fun onPause() {
        // clear, unlike dispose, leaves the container usable, so onResume can add a new
        // subscription to it.
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        // A fresh subscription is added on each resume and paired with the clear in onPause, so
        // only one is active at a time.
        disposables.add(subscribeToViewActions())
        super.onResume()
    }

    override val emptyContext: DI.Module get() = ProgressPresenterModule.getModule()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
