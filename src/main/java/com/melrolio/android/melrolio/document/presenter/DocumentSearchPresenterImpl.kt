/*
 * Implements the search presenter with only BasePresenter behavior; its one override builds a
 * MediaView as a dynamic proxy whose every call goes to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.documentviewer2.MediaView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class DocumentSearchPresenterImpl : BasePresenter<MediaView>(), DocumentSearchPresenter {

    override fun createView(): MediaView {
        return Proxy.newProxyInstance(MediaView::class.java.classLoader, arrayOf(MediaView::class.java), NoopInvocationHandler) as MediaView
    }
}
