/*
 * Fills one revision row from a DocumentRevision: the revision status picks both an SVG asset
 * path, held as a string resource, and a status label, while the revision name goes into the date
 * field. The three views are looked up once when the holder is created, so bind can run again each
 * time RecyclerView reuses the row for another revision.
 */
package com.melrolio.android.melrolio.revision.status

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus

class DocumentRevisionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val context: Context = itemView.context
    private val revisionIcon: SVGImageView = itemView.findViewById(R.id.revision_type_icon)
    private val typeText: TextView = itemView.findViewById(R.id.revision_type)
    private val dateText: TextView = itemView.findViewById(R.id.revision_date)

    fun bind(documentRevision: DocumentRevision, onClickListener: View.OnClickListener) {
        // This when is used as an expression, so it must cover every status. Adding a status
        // therefore needs an icon here and a label in statusTitleResId.
        val iconPathId = when (documentRevision.status) {
            RevisionStatus.PUBLICATION -> R.string.browse_icon_document_type
            RevisionStatus.ARCHIVED -> R.string.browse_icon_document_archived
            RevisionStatus.DRAFT -> R.string.browse_icon_document_draft
        }

        val iconPath = context.getString(iconPathId)
        revisionIcon.setImageAsset(iconPath)

        typeText.text = context.getString(statusTitleResId(documentRevision))
        dateText.text = documentRevision.name

        itemView.setOnClickListener(onClickListener)
    }

    private fun statusTitleResId(documentRevision: DocumentRevision) =
            when (documentRevision.status) {
                RevisionStatus.PUBLICATION -> R.string.document_status_published
                RevisionStatus.ARCHIVED -> R.string.document_status_archived
                RevisionStatus.DRAFT -> R.string.document_status_draft
            }
}
