/*
 * A file-private singleton dialog click listener that cancels the dialog whatever button was
 * pressed.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.content.DialogInterface

private object CancelDialogListenerB: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
