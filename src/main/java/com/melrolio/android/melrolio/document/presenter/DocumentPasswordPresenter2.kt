/*
 * Declares the presenter contract for the revisions list view, adding one call that submits a
 * password.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.view.document.DocumentRevisionsView as RevisionListView

interface DocumentPasswordPresenter2 : MvpPresenter<RevisionListView> {

    fun submitPassword(password: String)

}
