/*
 * A spinner whose setSelection overloads call the item-selected listener even when the position
 * does not change.
 */
package com.melrolio.android.melrolio.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that also reports a selection when the row picked is the one already selected, so
 * picking the same password expiration option again opens its dialog again. A plain spinner
 * reports only changes.
 */
class ReselectableSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.spinnerStyle
) : AppCompatSpinner(context, attrs, defStyleAttr) {

    override fun setSelection(position: Int) {
        // This must be checked before super, which updates selectedItemPosition. With row 2
        // selected, setSelection(2) gives true and the listener is called with 2. setSelection(3)
        // is reported only by the base spinner, so no selection is reported twice.
        val reselected = position == selectedItemPosition
        super.setSelection(position)
        if (reselected) reportSelection(position)
    }

    override fun setSelection(position: Int, animate: Boolean) {
        // The animated overload uses the same check for the same reason.
        val reselected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (reselected) reportSelection(position)
    }

    private fun reportSelection(position: Int) {
        // Reads the view and id after super has run, so they belong to the position just set.
        onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
    }
}
