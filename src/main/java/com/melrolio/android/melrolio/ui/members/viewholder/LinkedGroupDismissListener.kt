/*
 * Stateless shared listener for the positive button of the linked-group notice; pressing it only
 * dismisses the dialog.
 */
package com.melrolio.android.melrolio.ui.members.viewholder

import android.content.DialogInterface

internal object LinkedGroupDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
