/*
 * Drives the content hub document viewer, turning view intents into DocumentViewerEvents posted on
 * the viewer bus. An intent carries a provider id and file id, which trigger a metadata lookup. A
 * successful lookup sets the view title, records analytics, and posts a RevisionChange event with
 * a download task and a media URL or temp file URI. A failed lookup posts a DocumentError event
 * instead. Every event is copied from one empty base state, and only successful loads update
 * loadedState, which view actions read to delete that document's cached record and file.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.browse.action.DocumentViewerEvent
import com.melrolio.android.melrolio.error.ErrorEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.managers.download.DownloadCache
import com.melrolio.android.melrolio.managers.download.ProviderDownloadRequest
import com.melrolio.android.melrolio.managers.download.StorageProviderDownloadTask
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.models.storageproviders.getMediaUrl
import com.melrolio.android.melrolio.models.storageproviders.getTempDocumentFile
import com.melrolio.android.melrolio.models.storageproviders.isMediaFormat
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.file.provider.ProviderPresenter as ContentHubViewerView
import com.melrolio.android.melrolio.presentation.file.provider.ProviderTitle
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.lang.reflect.Proxy

internal class ContentHubViewerPresenter(
        private val baseUrl: String,
        private val cacheDir: File,
        private val storageProviderManager: StorageProviderManager,
        private val documentDownloadManager: DownloadCache,
        private val documentViewerBus: BehaviorEventBus<DocumentViewerEvent>,
        private val analyticsDocument: AnalyticsDocument,
        private val downloadableStorageProviderFileFactory: (ProviderDownloadRequest) -> StorageProviderDownloadTask
) : BasePresenter<ContentHubViewerView>(), ContentHubPresenter {

  private val disposables = CompositeDisposable()

  // Base state that every event posted to the viewer bus is copied from
  private val state = DocumentViewerEvent()

  // Last loaded-document event this presenter posted to the viewer bus
  private var loadedState = state

  /**
   * Read from the last document event posted to the bus; empty string when there is no
   * downloadable.
   */
  private val documentId: String
    get() = loadedState.downloadable?.tag ?: ""

  /**
   * Read like documentId; empty string when there is no downloadable.
   */
  private val documentName: String
    get() = loadedState.downloadable?.fileName ?: ""

  override fun refreshView() {
    super.refreshView()
    // clear() disposes the current view subscriptions but keeps the container usable, so a later
    // attachView can add new ones.
    disposables.clear()
  }

  override fun attachView(view: ContentHubViewerView) {
    super.attachView(view)
    // Any action emission deletes cached data for the current document, and each intent is
    // destructured into provider id and provider file id for a new load.
    disposables.addAll(
            view.observeActions()
                    .subscribe { resumeDownload() },

            view.observeIntents()
                    .subscribe { (providerId, providerFileId) ->
                      loadDocument(providerId, providerFileId)
                    }
    )
  }

  private fun loadDocument(providerId: String, providerFileId: String) =
          storageProviderManager.getProviderFileMeta(providerId, providerFileId)
                  .subscribe(
                          { container ->
                            view.render(ProviderTitle.SetTitle(container.name.orEmpty()))
                            // The title is rendered before the event is posted; a container with a
                            // null name gives an empty title.
                            onContainerLoaded(providerId, container)
                          },
                          {
                            // On failure only the error event is posted and loadedState keeps the
                            // previous document, so later actions still target that one.
                            Arbor.e(it)
                            showError(it)
                          }
                  )

  private fun onContainerLoaded(providerId: String, container: StorageProviderContainer) {
    analyticsDocument.onProviderSelected(providerId)
    // Copying from the base state rather than loadedState resets every other field to its default,
    // so nothing from an earlier document or error carries over.
    loadedState = state.copy(
            documentViewerState = DocumentLoadStep.RevisionChange,
            downloadable = downloadableStorageProviderFileFactory(ProviderDownloadRequest(providerId, container)),
            uriString = resolveMediaUrl(providerId, container),
            docType = container.fileExtension
    )
    // loadedState is assigned before posting, so any action handled after this point deletes data
    // for the new document.
    documentViewerBus.post(loadedState)
  }

  /**
   * The provider id passed from onContainerLoaded arrives here as documentId and is used only when
   * building media URLs.
   */
  private fun resolveMediaUrl(documentId: String, container: StorageProviderContainer) =
          when (container.isMediaFormat) {
            // Media formats point at a URL built from the API base URL; all other formats point at
            // a temp file under cacheDir, given as a file URI string.
            true -> container.getMediaUrl(baseUrl, documentId)
            else -> container.getTempDocumentFile(cacheDir).toURI().toString()
          }

  /**
   * The title and message come from generic string resources, and the throwable is attached
   * unchanged.
   */
  private fun showError(it: Throwable) {
    val activityState = state.copy(
            documentViewerState = DocumentLoadStep.DocumentError,
            errorEvent = ErrorEvent(
                    errorTitle = getString(R.string.general_error_title),
                    errorMessage = getString(R.string.general_error_document_not_found_message),
                    throwable = it
            )
    )
    documentViewerBus.post(activityState)
  }

  /**
   * Both keys come from loadedState: the downloadable's tag names the cache record and its file
   * name names the stored file.
   */
  private fun resumeDownload() {
    documentDownloadManager.delete(documentId)
    documentDownloadManager.deleteFile(documentName)
  }

  /**
   * Returns a dynamic proxy that implements the view interface, with every call routed to
   * NoopInvocationHandler.
   */
  override fun createView() = Proxy.newProxyInstance(
          ContentHubViewerView::class.java.classLoader,
          arrayOf(ContentHubViewerView::class.java),
          NoopInvocationHandler
  ) as ContentHubViewerView
}
