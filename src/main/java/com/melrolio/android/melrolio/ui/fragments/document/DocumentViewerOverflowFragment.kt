/*
 * A bottom sheet of actions for the open document, whose document and revision are parsed from the
 * JSON arguments on every read. Each row's visibility is settled once. The reader row is settled
 * when the view is created, from reflowPending. The share row is settled once the activity exists,
 * from the presenter's download rights. Each row runs its action and then dismisses the sheet, so
 * the caller must set the callbacks and reflowPending before the sheet is shown.
 */
package com.melrolio.android.melrolio.ui.fragments.document

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.presenter.DocumentViewerOverflowPresenter
import com.melrolio.android.melrolio.document.presenter.overflowModule
import com.melrolio.android.melrolio.documentviewer.DocumentShareSheet
import com.melrolio.android.melrolio.documentviewer2.DocumentInfoView
import com.melrolio.android.melrolio.events.StateCallbacks
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * The document viewer's overflow sheet, for the document and revision given in the arguments
 * ("document", "document_revision", as JSON): share the downloaded file (when the user may
 * download it), switch to the reader view (when the shown PDF can reflow) and mark the document as
 * a favorite or not. The viewer activity hands in what each row does: [stateCallbacks] turns the
 * favorite on (onActive) or off (onInactive), [onFavoriteClicked] enters the reader view.
 */
class DocumentViewerOverflowFragment :
    BaseMvpFragment<DocumentInfoView, DocumentViewerOverflowPresenter>(), DocumentInfoView {

    /**
     * Supplies the bindings this fragment's presenter is resolved from.
     */
    override val diModule: DI.Module get() = overflowModule

    override val presenter: DocumentViewerOverflowPresenter by instance()

    private val gson: Gson by instance()

    /**
     * Set by the caller before showing the sheet; while it is null, the favorite row only
     * dismisses the sheet.
     */
    var stateCallbacks: StateCallbacks? = null

    /**
     * Defaults to doing nothing, so the reader row only dismisses the sheet unless the caller sets
     * it.
     */
    var onFavoriteClicked: () -> Unit = {}

    /**
     * Read once in onViewCreated, so setReflowPending must be called before the view is created;
     * later calls do not change the row.
     */
    private var reflowPending = false

    private val nameTextView: TextView by bindView(R.id.document_name_text_view)
    private val shareView: View by bindView(R.id.share_layout)
    private val readerView: View by bindView(R.id.reader_view_layout)
    private val favoriteTextView: TextView by bindView(R.id.toggle_favorite_name)

    /**
     * Parsed anew on every read, and a missing argument throws.
     */
    override val document: Document
        get() = gson.fromJson(
            arguments?.getString("document") ?: throw Exception("Missing argument document"),
            Document::class.java
        )

    override val revision: DocumentRevision
        get() = gson.fromJson(
            arguments?.getString("document_revision") ?: throw Exception("Missing argument document_revision"),
            DocumentRevision::class.java
        )

    fun setReflowPending(pending: Boolean) {
        reflowPending = pending
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_overflow_document_viewer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameTextView.text = document.name

        readerView.visibility = if (reflowPending) View.VISIBLE else View.GONE
        readerView.setOnClickListener {
            onFavoriteClicked()
            dismiss()
        }

        // Captured when the view is created, and both the label and the callback follow it. A
        // sheet shown for a favorite offers unfavorite and calls onInactive.
        val favorite = document.documentCallingContext.isFavorite
        favoriteTextView.setText(if (favorite) R.string.document_overflow_unfavorite else R.string.document_overflow_favorite)
        favoriteTextView.setOnClickListener {
            if (favorite) stateCallbacks?.onInactive() else stateCallbacks?.onActive()
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is attached from here on, so the download rights can be read now.
        shareView.visibility = if (presenter.canDownload) View.VISIBLE else View.GONE
        shareView.setOnClickListener {
            // The share sheet gets the same arguments bundle, so it reads the same document and
            // revision keys.
            DocumentShareSheet().apply { arguments = this@DocumentViewerOverflowFragment.arguments }
                .show(parentFragmentManager, "DocumentShareSheet")
            dismiss()
        }
    }
}
