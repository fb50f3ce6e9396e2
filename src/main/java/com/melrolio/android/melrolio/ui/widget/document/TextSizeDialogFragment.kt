/*
 * Shows a pop-up for picking a document text size and reports the choice through
 * onTextSizeSelected. The caller sets textSizePercent and onTextSizeSelected before showing it.
 * onCreateView inflates the layout and moves the dialog window. onViewCreated then labels the
 * preset buttons, wires their clicks and highlights the current size. Each preset click passes its
 * percent to the callback and then closes the dialog.
 */
package com.melrolio.android.melrolio.ui.widget.document

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ViewIds
import com.melrolio.android.melrolio.util.contextColor
import com.melrolio.android.melrolio.util.dpToPx

class TextSizeDialogFragment: DialogFragment() {

    /**
     * By default this does nothing. Both fields are plain properties rather than arguments or
     * saved state, so they hold only what was set on this instance.
     */
    var onTextSizeSelected: (Int) -> Unit = {}
    /**
     * Only highlightSelected reads this, during onViewCreated, so changing it after the view
     * exists does not move the highlight.
     */
    var textSizePercent: Int = TextSize.OneHundred.percent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_text_size_selector, container, false)
        positionWindow()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // highlightSelected runs last and is the only step that sets the text of the extra small
        // or large button.
        bindTextSizeLabels()
        setupClickListeners()
        highlightSelected()
    }

    /**
     * Every preset button fills the same format string with its enum percent, e.g. 125 for the 125
     * button.
     */
    private fun bindTextSizeLabels() {
        requireView().findViewById<Button>(ViewIds.textSizeButton75).text =
            getString(R.string.document_reader_view_text_size, TextSize.SeventyFive.percent)

        requireView().findViewById<Button>(ViewIds.textSizeButton100).text =
            getString(R.string.document_reader_view_text_size, TextSize.OneHundred.percent)

        requireView().findViewById<Button>(ViewIds.textSizeButton125).text =
            getString(R.string.document_reader_view_text_size, TextSize.OneHundredTwentyFive.percent)

        requireView().findViewById<Button>(ViewIds.textSizeButton150).text =
            getString(R.string.document_reader_view_text_size, TextSize.OneHundredFifty.percent)

        requireView().findViewById<Button>(ViewIds.textSizeButton200).text =
            getString(R.string.document_reader_view_text_size, TextSize.TwoHundred.percent)

        requireView().findViewById<Button>(ViewIds.textSizeButton400).text =
            getString(R.string.document_reader_view_text_size, TextSize.FourHundred.percent)
    }

    private fun positionWindow() {
        val window = dialog?.window
        // Anchors the window to the top end corner, and the layout direction decides whether end
        // means left or right.
        window?.setGravity(Gravity.TOP + Gravity.END)

        val params = window?.attributes
        // Shifts the window 40 dp down from that top edge, converted to pixels by dpToPx, and the
        // next line writes the attributes back so the window applies the offset.
        params?.y = dpToPx(40)
        window?.attributes = params
    }

    private fun setupClickListeners() {
        // The extra small and large buttons only dismiss, so choosing the current out-of-range
        // size reports nothing.
        requireView().findViewById<Button>(ViewIds.textSizeButtonSmall).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton75).setOnClickListener {
            // Reports the preset percent and then closes, and clicking the size that is already
            // selected still calls the callback.
            onTextSizeSelected(TextSize.SeventyFive.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton100).setOnClickListener {
            onTextSizeSelected(TextSize.OneHundred.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton125).setOnClickListener {
            onTextSizeSelected(TextSize.OneHundredTwentyFive.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton150).setOnClickListener {
            onTextSizeSelected(TextSize.OneHundredFifty.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton200).setOnClickListener {
            onTextSizeSelected(TextSize.TwoHundred.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButton400).setOnClickListener {
            onTextSizeSelected(TextSize.FourHundred.percent)
            dismiss()
        }
        requireView().findViewById<Button>(ViewIds.textSizeButtonLarge).setOnClickListener {
            dismiss()
        }
    }

    private fun highlightSelected() {
        // Only the first matching branch runs. An exact preset match gets the selected background
        // color, while a value between presets, such as 110, matches no branch and nothing is
        // highlighted.
        val selectedColor = contextColor(R.color.document_text_size_selected)
        when {
            textSizePercent == TextSize.SeventyFive.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton75).setBackgroundColor(selectedColor)
            }
            textSizePercent == TextSize.OneHundred.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton100).setBackgroundColor(selectedColor)
            }
            textSizePercent == TextSize.OneHundredTwentyFive.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton125).setBackgroundColor(selectedColor)
            }
            textSizePercent == TextSize.OneHundredFifty.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton150).setBackgroundColor(selectedColor)
            }
            textSizePercent == TextSize.TwoHundred.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton200).setBackgroundColor(selectedColor)
            }
            textSizePercent == TextSize.FourHundred.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButton400).setBackgroundColor(selectedColor)
            }
            // Sizes outside the preset range are shown on an extra button.
            textSizePercent > TextSize.FourHundred.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButtonLarge).apply {
                    text = getString(R.string.document_reader_view_text_size, textSizePercent)
                    setVisibility(View.VISIBLE)
                }
            }
            // In the same way, 50 is below 75 and goes to the small button.
            textSizePercent < TextSize.SeventyFive.percent -> {
                requireView().findViewById<Button>(ViewIds.textSizeButtonSmall).apply {
                    text = getString(R.string.document_reader_view_text_size, textSizePercent)
                    setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
