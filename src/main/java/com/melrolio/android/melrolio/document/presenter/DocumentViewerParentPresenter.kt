/*
 * Declares the contract for a document viewer presenter attached to a DocumentViewerView,
 * combining MvpPresenter and Refreshable. It exposes the bound document, its state and readiness,
 * and takes view-driven commands for pages, downloads, sharing, the overflow menu and URLs. Three
 * methods return RxJava Observables of reflow, requirement and search events for callers to
 * subscribe to. The interface fixes no call order beyond what implementations enforce.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.browse.action.DocumentViewerEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent
import com.melrolio.android.melrolio.encryption.Refreshable
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import io.reactivex.Observable

/**
 * Presenter contract for the document viewer, attached to a [DocumentViewerView].
 */
interface DocumentViewerParentPresenter : MvpPresenter<DocumentViewerView>, Refreshable {
    val document: Document

    val presenterState: DocumentViewerEvent

    val isReady: Boolean

    fun showTitle(title: String)

    fun setRevision(documentRevision: DocumentRevision)

    fun setPosition(position: Int)

    fun showFavorite()

    fun hideProgress()

    fun hideOverflowMenu()

    fun onDocumentLoaded()

    fun selectPage(page: Int)

    fun finishView()

    fun reloadRevision()

    fun clearSelection()

    /**
     * The third argument is a DocumentLoadStep despite being named position, and is separate from
     * the Int taken by setPosition.
     */
    fun bindDocument(document: Document, documentRevision: DocumentRevision, position: DocumentLoadStep)

    fun onShareCompleted()

    fun observeStatus(): Observable<ReflowEvent>

    fun observeDownloads(): Observable<DocumentRequirementEvent>

    fun observeMenuClicks(): Observable<DocumentSearchEvent>

    fun startDownload()

    fun cancelDownload()

    /**
     * Reports download state synchronously, alongside the startDownload and cancelDownload
     * commands.
     */
    fun isDownloaded(): Boolean

    fun showDownloadError()

    fun refreshDocument()

    fun showShareDialog()

    fun dismissOverflow()

    fun openUrl(url: String)

    fun retry()

    /**
     * The revision being shown; set once a document is bound or loaded.
     */
    var currentDocumentRevision: DocumentRevision
}
