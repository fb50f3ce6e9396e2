/*
 * A plain enum with no data; declaration order sets each ordinal, so reordering changes any
 * comparison by ordinal.
 */
package com.melrolio.android.melrolio.documentviewer2

/**
 * The steps a document goes through in the viewer, posted on the viewer bus: from Init through
 * loading the document and its revision (RevisionChange, DownloadProgress) to showing it as a
 * Document or as Media, or DocumentError.
 */
enum class DocumentLoadStep {
    Init,
    DocumentLoaded,
    DocumentError,
    Media,
    RevisionChange,
    DownloadProgress,
    Document
}
