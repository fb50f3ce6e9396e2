/*
 * Hosts the document search screen. Its init block inflates the search layout into this view, and
 * the presenter comes from Kodein's instance() delegate. diModule hands
 * DocumentSearchPresenterModule.module to the MvpLayout base, and the view adds no behaviour
 * beyond the MediaView type it declares.
 */
package com.melrolio.android.melrolio.ui.widget.document

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.document.presenter.DocumentSearchPresenter
import com.melrolio.android.melrolio.document.presenter.DocumentSearchPresenterModule
import com.melrolio.android.melrolio.documentviewer2.MediaView
import org.kodein.di.DI
import org.kodein.di.instance

class DocumentSearchViewLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<MediaView, DocumentSearchPresenter>(context, attributeSet, defStyleAttr),
    MediaView {

    override val diModule: DI.Module
        get() = DocumentSearchPresenterModule.module

    override val presenter: DocumentSearchPresenter by instance()

    init {
        View.inflate(context, R.layout.view_document_search, this)
    }
}
