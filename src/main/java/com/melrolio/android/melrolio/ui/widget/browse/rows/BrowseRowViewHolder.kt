package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import com.melrolio.android.melrolio.ui.mvp.BaseViewHolder
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * Base view holder for browse rows. [T] is the type of the value a row displays.
 */
abstract class BrowseRowViewHolder<V: MvpView, P: MvpPresenter<V>, in T>(itemView: View):
BaseViewHolder<V, P>(itemView) {

}
