/*
 * Presents details of the document emitted by the attached view. Each document is shown at once as
 * basic DocumentInfo, then looked up for standards and folder and shown again with those added.
 * attachView starts both this stream and the event stream, and refreshView disposes them through
 * the shared CompositeDisposable, so attachView must run before onAction for events to be handled.
 * loadDocument separately fetches a document by id and hands it to the view as SetDocument.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.models.ccmp.document.BreadcrumbTrail
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.standards.Standard
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.Companion.DocumentViewAction as Event
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.PatchFolder
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView
import com.melrolio.android.melrolio.presentation.browse.DocumentInfoView.Companion.ViewAction
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Proxy

internal class DocumentInfoPresenterImpl(
    private val analyticsDocument: AnalyticsDocument,
    private val documentManager: DocumentRepository,
    private val folderManager: FolderRepository
) : BasePresenter<DocumentInfoView>(), DocumentInfoPresenter {

    private val disposables = CompositeDisposable()
    /**
     * PublishSubject keeps no history, so events passed to onAction while observeEvents is not
     * subscribed are lost.
     */
    private val eventSubject: Subject<Event> = PublishSubject.create()

    override fun onAction(event: Event) {
        eventSubject.onNext(event)
    }

    override fun refreshView() {
        super.refreshView()

        // clear, unlike dispose, leaves the container usable, so a later attachView or
        // loadDocument can add new subscriptions.
        disposables.clear()
    }

    override fun attachView(view: DocumentInfoView) {
        super.attachView(view)

        disposables.addAll(observeDocument(), observeEvents())
    }

    override fun loadDocument(id: String) {
        disposables.add(
            documentManager.getDocument(id)
                .subscribe(
                    { doc -> view.onViewAction(ViewAction.SetDocument(doc)) },
                    { view.onViewAction(ViewAction.ViewActionNone) }
                )
        )
    }

    // Null-object view used while no real view is attached
    override fun createView(): DocumentInfoView {
        return Proxy.newProxyInstance(
            DocumentInfoView::class.java.classLoader,
            arrayOf(DocumentInfoView::class.java),
            NoopInvocationHandler
        ) as DocumentInfoView
    }

    private fun observeEvents(): Disposable {
        return eventSubject
            .flatMapCompletable(::handleEvent)
            .subscribe()
    }

    private fun trackDocumentView(): Completable {
        return Completable.fromCallable { analyticsDocument.onDocumentArchived() }
    }

    private fun handleEvent(

        event: Event
    ): Completable {
        // The when is an expression with no else, so every new Event subtype needs its own branch
        // here to compile.
        return when (event) {
            is Event.Dismiss -> trackDocumentView()
        }
    }

    private fun observeDocument(): Disposable {
        // doOnNext sits before distinctUntilChanged, so even a repeated document redraws the basic
        // info, while only a changed one starts a new lookup. An error from the folder lookup ends
        // this stream with ViewActionNone, and nothing more is shown until attachView subscribes
        // again.
        return view.observeDocument()
            .doOnNext { document -> view.onViewAction(ViewAction.DisplayDocumentInfo(document.toDocumentInfo())) }
            .distinctUntilChanged()
            .flatMapSingle { document ->
                fetchDocumentStandards(document.toDocumentInfo())
                    .flatMap { documentInfo -> resolveDocumentInfo(documentInfo, document) }
            }
            .subscribe(
                { doc -> view.onViewAction(ViewAction.DisplayDocumentInfo(doc)) },
                { view.onViewAction(ViewAction.ViewActionNone) }
            )

    }

    private fun fetchDocumentStandards(
        document: DocumentInfo,
    ): Single<DocumentInfo> {
        // A failed standards lookup leaves the info unchanged. Standards named A and B become "A,
        // B", and an empty list gives an empty string.
        return documentManager.getDocumentStandards(document.documentId)
            .map {
                document.copy(
                    relatedStandards = it.joinToString(", ", transform = Standard::name)
                )
            }
            .onErrorReturnItem(document)
    }

    private fun resolveDocumentInfo(
        doc: DocumentInfo,
        document: Document
    ): Single<DocumentInfo> {
        // Only the first breadcrumb trail is read; with no breadcrumbs, a default BreadcrumbTrail
        // supplies the trail.
        val trail = (document.breadcrumbs.firstOrNull() ?: BreadcrumbTrail()).trail
        return if (trail.isEmpty()) {
            loadFromFolder(doc)
        } else {
            // The last trail entry supplies both the folder and the documentType, overwriting the
            // type copied from the document, and sets the PatchFolder flag to false.
            trail.last().let { folder ->
                Single.just(doc.copy(
                    documentType = folder.name,
                    folder = PatchFolder(folder.id, false)
                ))
            }
        }
    }

    private fun loadFromFolder(
        document: DocumentInfo
    ): Single<DocumentInfo> {
        // Used when the trail is empty: the site root folder is attached with the PatchFolder flag
        // true, and any error here is not recovered.
        return folderManager.getSiteRootFolders()
            .map { folder ->
                document.copy(folder = PatchFolder(folder.id, true))
            }
    }

}
