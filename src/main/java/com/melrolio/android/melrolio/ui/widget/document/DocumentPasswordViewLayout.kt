/*
 * Shows a password prompt for a document and reports the result through a single callback. The
 * host calls initWithData with a title and a callback before the view is attached.
 * onAttachedToWindow then puts the title on the toolbar. It makes the toolbar's navigation button
 * report null and the keyboard's Done action report the typed text. showIncorrectPassword reveals
 * the error line after a failed attempt, and a later initWithData call hides it again.
 */
package com.melrolio.android.melrolio.ui.widget.document

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.document.presenter.DocumentPasswordContract as DocumentPasswordPresenter
import com.melrolio.android.melrolio.document.presenter.DocumentPasswordPresenterModule
import com.melrolio.android.melrolio.documentviewer2.DocumentPickerView
import com.melrolio.android.melrolio.util.bindView
import com.toxicbakery.logging.Arbor
import org.kodein.di.DI
import org.kodein.di.instance

class DocumentPasswordViewLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<DocumentPickerView, DocumentPasswordPresenter>(context, attributeSet, defStyleAttr),
    DocumentPickerView {

    override val diModule: DI.Module
        get() = DocumentPasswordPresenterModule.module

    private val passwordEditText: EditText by bindView(R.id.password_edit_text)
    private val incorrectPasswordTextView: TextView by bindView(R.id.incorrect_password)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * onAttachedToWindow reads this, so initWithData must run before the view is attached, or the
     * lateinit access throws.
     */
    private lateinit var title: String

    // Placeholder until initWithData(...) supplies the real callback.
    private var callback: (password: String?) -> Unit = { Arbor.e("initWithData(...) not called.") }

    override val presenter: DocumentPasswordPresenter by instance()

    init {
        inflate(context, R.layout.view_document_password_layout, this)
    }

    /**
     * Call this before attachment, because the title is copied to the toolbar only in
     * onAttachedToWindow. The listeners read the callback field each time they fire, so a later
     * call changes the callback but not the title already shown.
     */
    fun initWithData(title: String, callback: (password: String?) -> Unit) {
        this.callback = callback
        this.title = title
        incorrectPasswordTextView.isGone = true
    }

    fun showIncorrectPassword() {
        incorrectPasswordTextView.isVisible = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        toolbar.setNavigationOnClickListener { callback(null) }
        toolbar.title = title
        // Other editor actions return false, so the keyboard's default handling still applies to
        // them.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback(passwordEditText.text.toString())
                true
            } else {
                false
            }
        }
    }
}
