/*
 * Stateless shared dialog button listener that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
