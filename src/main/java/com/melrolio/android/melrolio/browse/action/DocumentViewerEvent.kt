/*
 * Describes one snapshot of the document viewer: its load step, an optional error and download
 * task, the document's URI, name and type, and whether media has loaded.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.error.ErrorEvent
import com.melrolio.android.melrolio.managers.download.BaseDownloadTask
import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension

/**
 * Every field has a default, so DocumentViewerEvent() is the Init step with empty strings and
 * nulls, and copy() can change just the fields that moved.
 */
data class DocumentViewerEvent(
val documentViewerState: DocumentLoadStep = DocumentLoadStep.Init,
val errorEvent: ErrorEvent? = null,
val downloadable: BaseDownloadTask? = null,
val uriString: String = "",
val docName: String = "",
val docType: SupportedFileExtension? = null,
val mediaHasLoaded: Boolean = false
)
