/*
 * Backs a spinner of document revisions with an extra title row fixed at position 0. Every adapter
 * position p of 1 or more maps to revisions[p - 1]: getCount adds one, getItem shifts by one and
 * returns null for the title, and isEnabled blocks picking the title. The closed spinner shows
 * "status (name)" for the chosen revision. Dropdown rows show status and name in separate fields
 * and mark the row whose position equals selectedPosition.
 */
package com.melrolio.android.melrolio.ui.adapters.revision

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus

class RevisionSpinnerAdapter(context: Context,
                             @LayoutRes private val dropDownLayoutRes: Int,
                             @LayoutRes private val textViewId: Int,
                             private val revisions: List<DocumentRevision>)
                                : ArrayAdapter<DocumentRevision>
                                    (context, dropDownLayoutRes, textViewId, revisions) {

    /**
     * Counts in adapter positions with the title row included, so the default 1 marks the first
     * revision; setSelectedPosition must receive a position in the same numbering.
     */
    private var selectedPosition: Int = 1
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private fun formatLabel(revision: DocumentRevision): String {
        // Example: a DRAFT revision named r2 gives the draft status string followed by " (r2)".
        return "${getStatusText(revision)} (${revision.name})"
    }

    private fun getStatusText(revision: DocumentRevision): String {
        // The when covers every RevisionStatus value as an expression, so adding a status needs a
        // new string mapping here before the code compiles.
        return context.getString(
            when (revision.status) {
                RevisionStatus.PUBLICATION -> R.string.document_status_published
                RevisionStatus.ARCHIVED -> R.string.document_status_archived
                RevisionStatus.DRAFT -> R.string.document_status_draft
            }
        )
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getCount(): Int {
        // One more than the revision count, to make room for the title row; with two revisions
        // this returns 3.
        return super.getCount() + 1
    }

    override fun getItem(position: Int): DocumentRevision? {
        // Shift by one to skip the title row, which has no revision.
        return if (position == 0) null else super.getItem(position - 1)
    }

    override fun isEnabled(position: Int): Boolean {
        // Position 0 is the title row and cannot be chosen.
        return position != 0
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // add a no selection item on top
        if (position == 0) {
            val titleView = layoutInflater.inflate(R.layout.spinner_dropdown_title_document_revision, parent, false)
            return titleView
        }
        else {
            // Example: with revisions [a, b], position 2 is filled from b.
            val rowView = layoutInflater.inflate(dropDownLayoutRes, parent, false)
            val revisionType: TextView = rowView.findViewById(R.id.revision_type)
            val revisionDate: TextView = rowView.findViewById(R.id.revision_date)
            val selectionIndicatorView: View = rowView.findViewById(R.id.selection_indicator)

            revisionType.text = getStatusText(revisions[position - 1])
            revisionDate.text = revisions[position - 1].name

            // Only the row whose position equals selectedPosition shows the indicator; all other
            // rows hide it with GONE.
            selectionIndicatorView.findViewById<ImageView>(R.id.selection_indicator).visibility =
                if (position == selectedPosition) View.VISIBLE else View.GONE

            return rowView
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // add a no selection item on top
        if (position == 0) {
            // The closed spinner shows the title layout while position 0 is selected.
            val titleView = layoutInflater.inflate(R.layout.spinner_dropdown_title_document_revision, parent, false)
            return titleView
        }
        else {
            // textViewId is used as a layout resource here and must contain a text_selected view.
            val view = layoutInflater.inflate(textViewId, parent, false)
            val textView = view.findViewById<TextView>(R.id.text_selected)
            textView.text = formatLabel(revisions[position - 1])
            return view
        }
    }
}
