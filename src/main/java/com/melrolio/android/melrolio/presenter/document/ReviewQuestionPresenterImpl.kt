/*
 * Implements ReviewQuestionPresenter on BasePresenter, adding only the placeholder view built by
 * createView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.ContentHubView as ReviewQuestionView
import java.lang.reflect.Proxy

internal class ReviewQuestionPresenterImpl : BasePresenter<ReviewQuestionView>(), ReviewQuestionPresenter {

    // Null-object view used while no real view is attached
    override fun createView(): ReviewQuestionView {
        // The proxy implements only the aliased ContentHubView, is defined in that interface's
        // class loader, and sends every method call to NoopInvocationHandler.
        return Proxy.newProxyInstance(
            ReviewQuestionView::class.java.classLoader,
            arrayOf(ReviewQuestionView::class.java),
            NoopInvocationHandler
        ) as ReviewQuestionView
    }
}
