/*
 * Shows the dialog_fragment_progress layout as a dialog whose window background is made
 * transparent, so only the layout's own content appears.
 */
package com.melrolio.android.melrolio.document.viewer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.melrolio.android.melrolio.R

class ProgressDialogFragment : DialogFragment() {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// dialog is null when the fragment is embedded rather than shown as a dialog, so the safe
		// calls skip the styling then.
		dialog?.run {
			window?.run {
				setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_fragment_progress, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
