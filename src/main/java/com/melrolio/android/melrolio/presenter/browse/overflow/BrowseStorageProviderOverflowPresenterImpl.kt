/*
 * Presenter behind BrowseFolderOverflowContract that adds nothing to BasePresenter except its
 * default view. createView builds a java.lang.reflect.Proxy that implements the aliased
 * FavoritePlaceholderView interface, using that interface's own class loader, and
 * NoopInvocationHandler answers every call on it.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.presentation.file.favorite.FavoritePlaceholderView as BrowseStorageProviderOverflowView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class BrowseStorageProviderOverflowPresenterImpl : BasePresenter<BrowseStorageProviderOverflowView>(),
    BrowseFolderOverflowContract {

    // Stand-in view whose calls all go to NoopInvocationHandler
    override fun createView(): BrowseStorageProviderOverflowView =
        Proxy.newProxyInstance(
            BrowseStorageProviderOverflowView::class.java.classLoader,
            arrayOf<Class<*>>(BrowseStorageProviderOverflowView::class.java),
            NoopInvocationHandler,
        ) as BrowseStorageProviderOverflowView
}
