/*
 * Loads the revisions of a document by id from the repository and pushes them to the view as a
 * RefreshedRevisions action, calling the analytics hook only on success. On failure the error is
 * logged and a RefreshRevisions action is sent instead. Every request's subscription sits in one
 * CompositeDisposable, which refreshView empties before the base refresh runs.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionsView as RevisionListView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class DocumentRevisionsPresenter(
    private val documentManager: DocumentRepository,
    private val analyticsDocument: AnalyticsDocument,
) : BasePresenter<RevisionListView>(), DocumentPasswordPresenter2 {

    /**
     * Emptied with clear rather than dispose, so the container stays usable and later requests
     * still subscribe.
     */
    private val disposables = CompositeDisposable()

    override fun refreshView() {
        // Requests still in flight are cancelled here, so their results never reach the view.
        disposables.clear()
        super.refreshView()
    }

    /**
     * Each call adds its subscription to the shared container, so it stays active until
     * refreshView clears the container.
     */
    override fun submitPassword(documentId: String) {
        disposables.add(
            documentManager.getDocumentRevisions(documentId)
                .subscribe({
                    view.sendViewAction(RevisionListView.ViewAction.RefreshedRevisions(it))
                    analyticsDocument.onDocumentExported()
                }, {
                    com.toxicbakery.logging.Arbor.e(it, "Failed to refresh revisions")
                    view.sendViewAction(RevisionListView.ViewAction.RefreshRevisions)
                })
        )
    }

    override fun createView(): RevisionListView {
        return Proxy.newProxyInstance(RevisionListView::class.java.classLoader, arrayOf(RevisionListView::class.java), NoopInvocationHandler) as RevisionListView
    }
}
