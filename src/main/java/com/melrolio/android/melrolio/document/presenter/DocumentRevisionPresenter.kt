/*
 * Declares the presenter contract for one document revision screen: load its creator and test
 * details, confirm the revision, and handle leaving the screen.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionView

interface DocumentRevisionPresenter : MvpPresenter<DocumentRevisionView> {
    fun loadRevisionDetails(documentRevision: DocumentRevision)
    fun confirmRevision(documentRevision: DocumentRevision)
    fun goBack()
}
