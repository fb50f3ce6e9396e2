/*
 * Defines the document viewer's contract as one dispatch method that takes a sealed action. Each
 * call toggles loading, shows download progress or an error, displays a document or media, or
 * closes.
 */
package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface DocumentView: MvpView {
	fun dispatch(viewAction: DocumentViewAction)

	sealed class DocumentViewAction {
		data class ToggleLoadingIndicator(val show: Boolean): DocumentViewAction()
		data class DisplayDownloadProgress(val downloadTag: String): DocumentViewAction()
		data class DisplayDownloadError(val errorTitle: String, val errorMessage: String): DocumentViewAction()
		// Carries the content location as a string and a flag that marks a PDF conversion.
		data class DisplayDocument(val uriString: String, val documentName: String, val isPdfConversion: Boolean): DocumentViewAction()
		data class DisplayMedia(val uriString: String): DocumentViewAction()
		object CloseDocument : DocumentViewAction()
	}
}
