/*
 * Holds NullDoc, a single shared placeholder Document created in the companion, whose name is
 * copied from its id so both hold the same marker text.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface DocumentLoaderView : MvpView {
    companion object NullDocumentHolder {
        val NullDoc = Document().apply {
            id = "NULL_DOC"
            name = id
        }
    }
}
