/*
 * A single accessor through which the share sheet's presenter reads the revision whose file it
 * shares.
 */
package com.melrolio.android.melrolio.documentviewer2

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * The share sheet of a document: the revision whose file is shared.
 */
interface SelectedRevisionView : MvpView {
    fun getSelectedRevision(): DocumentRevision
}
