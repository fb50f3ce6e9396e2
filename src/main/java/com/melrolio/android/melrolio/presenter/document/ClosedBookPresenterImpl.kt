/*
 * Implements the closed-book presenter by delegating both operations to TestSubmissionRepository
 * and supplying a reflective placeholder view. setPage forwards the page number straight to
 * setProgress. isBookOpen reports whatever isFinished returns, without further logic. No state is
 * held beyond the injected repository.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.presentation.browse.AlertDialogView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler

class ClosedBookPresenterImpl(private val testManager: TestSubmissionRepository)
    : BasePresenter<AlertDialogView>(), ClosedBookPresenter {
    /**
     * Sets the progress of the current test to the given page.
     */
    override fun setPage(page: Int) {
        testManager.setProgress(page)
    }

    /**
     * Returns a dynamic proxy implementing AlertDialogView, with every method call routed to
     * NoopInvocationHandler.
     */
    override fun createView(): AlertDialogView {
        return Proxy.newProxyInstance(AlertDialogView::class.java.classLoader,
                arrayOf(AlertDialogView::class.java), NoopInvocationHandler) as AlertDialogView
    }

    override fun isBookOpen(): Boolean {
        return testManager.isFinished()
    }
}
