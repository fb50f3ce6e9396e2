/*
 * Shows documents in a fragment that a presenter drives by calling dispatch with
 * DocumentViewAction values. The actions go into a BehaviorSubject, which is observed on the
 * Android main thread. onViewAction then sends each action to a fragment transaction on the
 * activity's fragment manager, to the loading view or to an error dialog. The document, media and
 * download-progress fragments all share viewer_container. The subscription exists only between
 * onViewCreated and onDestroyView; actions dispatched outside that window are not lost entirely,
 * because the subject replays only the latest one on the next subscription.
 */
package com.melrolio.android.melrolio.documentviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.DownloadProgressFragment
import com.melrolio.android.melrolio.document.viewer.HtmlDocumentFragment
import com.melrolio.android.melrolio.document.viewer.MediaDocumentFragment
import com.melrolio.android.melrolio.document.viewer.PdfDocumentFragment
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.document.presenter.FolderManagementPresenter as DocumentViewerPresenter
import com.melrolio.android.melrolio.document.presenter.documentViewerPresenterModule
import com.melrolio.android.melrolio.documentviewer2.DocumentView as DocumentViewerView
import com.melrolio.android.melrolio.util.bindFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.instance

class DocumentViewerFragment :
    MvpFragment<DocumentViewerView, DocumentViewerPresenter>(),
    DocumentViewerView {
    private val loadingView: View by bindFragmentView(R.id.loading_view)

    /**
     * This one stateless listener serves every error dialog, so no new listener is created for
     * each dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private val uiScheduler = AndroidSchedulers.mainThread()
    private val disposables = CompositeDisposable()
    /**
     * Keeps only the most recent action, so a recreated view sees the last action again when it
     * subscribes, and earlier actions are dropped.
     */
    private val viewActions: BehaviorSubject<DocumentViewerView.DocumentViewAction>
            = BehaviorSubject.create()

    /**
     * commit() runs the removal later, not immediately; activity!! throws if the fragment is not
     * attached to an activity.
     */
    private fun removeFragment(fragment: Fragment) {
        with(activity!!.supportFragmentManager.beginTransaction()) {
            remove(fragment)
            commit()
        }
    }

    /**
     * Nothing happens when the parsed URI equals Uri.EMPTY; otherwise replace removes every
     * fragment in viewer_container, including an added progress fragment, and leaves only the new
     * document.
     */
    private fun showDocument(uriString: String, isPdfConversion: Boolean, documentName: String) {
        val uri = Uri.parse(uriString)

        if (uri != Uri.EMPTY) {
            val fragment = createDocumentFragment(uri, isPdfConversion, documentName)
            with(activity!!.supportFragmentManager.beginTransaction()) {
                replace(R.id.viewer_container, fragment, "document_tag")
                commit()
            }
        }
    }

    /**
     * Only the topmost fragment in the container, as found by id, is removed before the dialog
     * appears, so a progress fragment added over a document can be the one that goes.
     */
    private fun showErrorDialog(errorTitle: String, errorMessage: String) {
        // Remove whatever fragment is currently shown in the viewer container.
        val lastFragment = activity!!.supportFragmentManager.findFragmentById(R.id.viewer_container)
        if (lastFragment != null) {
            removeFragment(lastFragment)
        }

        AlertDialog.Builder(requireContext())
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.global_okay, DismissClickListener)
                .show()
    }

    /**
     * Any earlier progress fragment is removed first, so at most one fragment tagged progress_tag
     * exists; add rather than replace keeps the document underneath it.
     */
    private fun showProgress(downloadTag: String) {
        val lastProgressFragment = activity!!.supportFragmentManager.findFragmentByTag("progress_tag")
        if (lastProgressFragment != null) {
            removeFragment(lastProgressFragment)
        }
        with(activity!!.supportFragmentManager.beginTransaction()) {
            add(R.id.viewer_container, DownloadProgressFragment.Factory.newInstance(downloadTag), "progress_tag")
            commit()
        }
    }

    private fun showMediaDocument(uriString: String) {
        val uri = Uri.parse(uriString)
        if (uri != Uri.EMPTY) {
            with(activity!!.supportFragmentManager.beginTransaction()) {
                replace(R.id.viewer_container,
                        MediaDocumentFragment.FACTORY.newInstance(uri),
                        "MediaDocumentFragment")
                commit()
            }
        }
    }

    /**
     * For example, isPdfConversion = true gives a PdfDocumentFragment that gets the name; false
     * gives an HtmlDocumentFragment that gets only the URI.
     */
    private fun createDocumentFragment(uri: Uri, isPdfConversion: Boolean, documentName: String): Fragment {
        return if (isPdfConversion) {
            PdfDocumentFragment.newInstance(uri, documentName)
        } else {
            HtmlDocumentFragment.FACTORY.newInstance(uri)
        }
    }

    /**
     * The DI module from which the presenter below is resolved.
     */
    override val emptyContext: DI.Module
        get() = documentViewerPresenterModule

    /**
     * observeOn moves every action to the main thread, so dispatch may be called from any thread
     * while the fragment transactions and view changes run on the UI thread.
     */
    private fun subscribeToViewActions(): Disposable {
        return viewActions.observeOn(uiScheduler)
            .subscribe(::onViewAction)
    }

    private fun onViewAction(viewAction: DocumentViewerView.DocumentViewAction) {
        when (viewAction) {
            is DocumentViewerView.DocumentViewAction.ToggleLoadingIndicator -> {
                setLoadingVisible(viewAction.show)
            }
            is DocumentViewerView.DocumentViewAction.DisplayDownloadProgress -> {
                showProgress(viewAction.downloadTag)
            }
            is DocumentViewerView.DocumentViewAction.DisplayDownloadError -> {
                showErrorDialog(viewAction.errorTitle, viewAction.errorMessage)
            }
            is DocumentViewerView.DocumentViewAction.DisplayDocument -> {
                showDocument(viewAction.uriString, viewAction.isPdfConversion, viewAction.documentName)
            }
            is DocumentViewerView.DocumentViewAction.DisplayMedia -> {
                showMediaDocument(viewAction.uriString)
            }
            // A download that was cancelled (its revision was left) takes the shown document away.
            DocumentViewerView.DocumentViewAction.CloseDocument -> {
                activity!!.supportFragmentManager.findFragmentById(R.id.viewer_container)?.let(::removeFragment)
            }
        }
    }

    /**
     * Visibility is set both before and after the alpha animation. setListener replaces any
     * earlier listener on this view's animator, so after show then hide, the last end callback
     * applies the latest value. For example, b = true makes the view VISIBLE and fades it to alpha
     * 1 over config_shortAnimTime milliseconds.
     */
    private fun setLoadingVisible(b: Boolean) {
        loadingView.visibility = if (b) View.VISIBLE else View.GONE
        loadingView.animate()
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .alpha((if (b) 1 else 0).toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    loadingView.visibility = if (b) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Resolved lazily by Kodein from emptyContext's module on first access.
     */
    override val presenter: DocumentViewerPresenter by instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribing here, once the view exists, makes sure loadingView can be bound before any
        // replayed action reaches it.
        disposables.add(subscribeToViewActions())
    }

    /**
     * Can be called while no view exists; the subject holds the action until the next
     * subscription.
     */
    override fun dispatch(viewAction: DocumentViewerView.DocumentViewAction) {
        viewActions.onNext(viewAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.view_document_viewer, container, false)

        return view
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same composite can accept a new subscription when the
        // view is recreated.
        disposables.clear()
        super.onDestroyView()
    }
}
