/*
 * Declares the one callback through which a revision screen's presenter reports loaded data, save
 * outcomes and test changes.
 */
package com.melrolio.android.melrolio.ui.view.document

import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * One revision's details screen as its presenter sees it.
 */
interface DocumentRevisionView : MvpView {

    /**
     * DocumentRevisionActivity moves each action onto the main thread before handling it, so calls
     * may come from any thread.
     */
    fun onViewAction(action: TestViewAction)

    /**
     * A sealed hierarchy, so the activity's when covers every case. The data cases update fields,
     * and each object case leads to one screen state.
     */
    sealed class TestViewAction {
        /** The revision's creator. */
        data class InitUserData(val user: User) : TestViewAction()
        /** The test required for signing (an empty Test when there is none). */
        data class InitTestData(val test: Test) : TestViewAction()
        /** The required test could not be loaded. */
        object ReloadUser : TestViewAction()
        /** The chosen test is not graded automatically, so it cannot be attached. */
        object CloseTest : TestViewAction()
        /** Saving failed. */
        object SubmitTest : TestViewAction()
        /** The revision was saved. */
        object RefreshTest : TestViewAction()
        /** A test was picked or removed (an empty Test). */
        data class UpdateTest(val test: Test) : TestViewAction()
    }
}
