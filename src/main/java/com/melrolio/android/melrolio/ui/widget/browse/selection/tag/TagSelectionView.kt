/*
 * Declares the other side of the tag selection contract. showAction receives either a save of a
 * document's chosen tags or a save-and-select of one tag name.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface TagSelectionView : MvpPresenter<TagSelectionPresenter> {

    sealed class ViewAction {
        /**
         * Tag names and tag IDs arrive as two separate lists.
         */
        data class Save(val documentId : String, val selectedTagNames: List<String>, val selectedTagIds: List<String>) : ViewAction()

        data class SaveAndSelectTag(val tagName: String) : ViewAction()
    }

    fun showAction(action: ViewAction)
}
