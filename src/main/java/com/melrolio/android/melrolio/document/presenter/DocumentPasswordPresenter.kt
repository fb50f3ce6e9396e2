/*
 * Implements the password contract on BasePresenter and adds only createView.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.documentviewer2.DocumentPickerView as DocumentPasswordView
import java.lang.reflect.Proxy

internal class DocumentPasswordPresenter : BasePresenter<DocumentPasswordView>(),
    DocumentPasswordContract {

    /**
     * Builds the view as a java.lang.reflect.Proxy over the aliased picker interface, so every
     * call on that interface is handled by NoopInvocationHandler.
     */
    override fun createView(): DocumentPasswordView {
        return Proxy.newProxyInstance(
            DocumentPasswordView::class.java.classLoader,
            arrayOf(DocumentPasswordView::class.java),
            NoopInvocationHandler
        ) as DocumentPasswordView
    }
}
