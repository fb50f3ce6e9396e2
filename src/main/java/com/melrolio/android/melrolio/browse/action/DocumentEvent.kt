/*
 * Defines two document events, each carrying the affected Document, for signing and for metadata
 * changes.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.models.ccmp.document.Document

sealed class DocumentEvent {
    data class DocumentSigned(val document: Document) : DocumentEvent()
    data class DocumentMetadataChanged(val document: Document) : DocumentEvent()
}
