/*
 * A click listener that dismisses its dialog, whichever button was pressed.
 */
package com.melrolio.android.melrolio.ui.activities.login

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
