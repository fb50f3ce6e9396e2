/*
 * View holder for placeholder rows that carry no data, with value type Unit and view type Nothing.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class PlaceholderRowViewHolder(itemView: View):
    BrowseRowViewHolder<Nothing, PlaceholderPresenter, Unit>(itemView), MvpView {

    /**
     * A JDK dynamic proxy implements PlaceholderPresenter and sends every interface call to
     * NoopInvocationHandler, so no presenter class has to be written.
     */
    override val presenter: PlaceholderPresenter = Proxy.newProxyInstance(
        PlaceholderPresenter::class.java.classLoader,
        arrayOf(PlaceholderPresenter::class.java),
        NoopInvocationHandler
    ) as PlaceholderPresenter
}
