/*
 * Declares the tag selection contract. Callers pass one PresenterAction case to handleAction and
 * read browseContext. The cases cover setting a document's selected tags, selecting or deselecting
 * a single tag, opening add-tag with optional text, refreshing, confirming, cancelling and
 * dismissing.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext

interface TagSelectionPresenter : MvpView {

    sealed class PresenterAction  {

        data class SetSelectedTags(val documentId: String, val selectedTags: List<Tag>) : PresenterAction()

        object Cancel : PresenterAction()

        data class DeselectTag(val tag: Tag) : PresenterAction()

        data class SelectTag(val tag: Tag) : PresenterAction()

        object Dismiss : PresenterAction()

        object Confirm : PresenterAction()

        /**
         * The tag text defaults to an empty string when none is given.
         */
        data class ShowAddTag(val tag: String = "") : PresenterAction()

        object Refresh: PresenterAction()
    }

    fun handleAction(viewAction: PresenterAction)
    val browseContext: BrowseContext
}
