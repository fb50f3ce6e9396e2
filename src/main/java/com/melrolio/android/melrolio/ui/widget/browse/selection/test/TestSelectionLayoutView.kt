/*
 * Contract for the test selection view. The presenter pushes TestSelectionAction values through
 * showAction and reads browseContext to decide which browse events belong to this view.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext

interface TestSelectionLayoutView : MvpView {

    /**
     * The two data classes carry a Test to apply, while ClearSelection is a singleton that carries
     * nothing.
     */
    sealed class TestSelectionAction {
        data class SetSelectedTest(val test: Test) : TestSelectionAction()
        data class SelectTest(val test: Test) : TestSelectionAction()
        object ClearSelection: TestSelectionAction()
    }

    fun showAction(viewAction: TestSelectionAction)
    val browseContext: BrowseContext
}
