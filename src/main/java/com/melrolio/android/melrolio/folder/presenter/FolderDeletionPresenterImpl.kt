/*
 * Provides a concrete folder deletion presenter that adds nothing to BasePresenter except the view
 * factory it must supply. That factory builds a java.lang.reflect.Proxy implementing only
 * FolderView, loaded through that interface's class loader.
 */
package com.melrolio.android.melrolio.folder.presenter

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.folder.FolderView as FolderDeletionView
import java.lang.reflect.Proxy

internal class FolderDeletionPresenterImpl :
    BasePresenter<FolderDeletionView>(), FolderDeletionPresenter {

    // Placeholder view whose calls go to the no-op invocation handler
    override fun createView(): FolderDeletionView =
        Proxy.newProxyInstance(
            FolderDeletionView::class.java.classLoader,
            arrayOf(FolderDeletionView::class.java),
            NoopInvocationHandler
        ) as FolderDeletionView
}
