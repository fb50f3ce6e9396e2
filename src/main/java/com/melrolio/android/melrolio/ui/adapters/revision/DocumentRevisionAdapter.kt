/*
 * Shows document revisions in a RecyclerView, one row per revision using a single layout, and
 * forwards row taps to the listener as the bound position.
 */
package com.melrolio.android.melrolio.ui.adapters.revision

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.revision.status.DocumentRevisionViewHolder

class DocumentRevisionAdapter(
    documentRevisions: List<DocumentRevision>,
    private val itemAnimationCallback: OnItemClickListener
) : RecyclerView.Adapter<DocumentRevisionViewHolder>() {

    /**
     * Replaced wholesale by setDocumentRevisions; the item count and binding both read from it.
     */
    private var revisions: List<DocumentRevision> = documentRevisions

    override fun onBindViewHolder(holder: DocumentRevisionViewHolder, position: Int) {
        // The position captured at bind time is what onItemClick receives.
        holder.bind(revisions[position], View.OnClickListener {
            itemAnimationCallback.onItemClick(position)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentRevisionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_document_revisions, parent, false)

        return DocumentRevisionViewHolder(itemView)
    }

    /**
     * Only swaps the list; nothing is notified here, so the caller must refresh the RecyclerView
     * for the new rows to appear.
     */
    fun setDocumentRevisions(documentRevisions: List<DocumentRevision>) {
        revisions = documentRevisions
    }

    override fun getItemCount(): Int {
        return revisions.size
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
