/*
 * Presenter for the title row that needs no real view: createView hands back a dynamic proxy of
 * TagAddTitleRowView, and all of its calls go to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowPresenter2 as TagAddTitleRowPresenter

class TagAddTitleRowViewProxy : BasePresenter<TagAddTitleRowView>(), TagAddTitleRowPresenter {
    /**
     * Each call builds a new proxy instance.
     */
    override fun createView(): TagAddTitleRowView {
        return Proxy.newProxyInstance(
            TagAddTitleRowView::class.java.classLoader, arrayOf(TagAddTitleRowView::class.java),
            NoopInvocationHandler
        ) as TagAddTitleRowView
    }
}
