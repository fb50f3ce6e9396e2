/*
 * Binds one answer-choice row that uses a radio button, following the same two-mode scheme as the
 * checkbox row. bind sets the text and the caller-supplied checked state. When answers are
 * editable, taps on the whole row go to the caller's listener. Otherwise the button is locked and
 * the background marks correct choices. Selection state lives with the caller, not in this holder.
 */
package com.melrolio.android.melrolio.answer.status

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerChoice
import com.melrolio.android.melrolio.util.viewById

class AnswerRadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val context: Context = itemView.context

    private val radioButton: RadioButton by viewById(R.id.radio_button)

    private val answerTextView: TextView = itemView.findViewById(R.id.answer_text)
    private val answerContainer: View = itemView.findViewById(R.id.answer_container)
    private val backgroundView: View = itemView.findViewById(R.id.background)


    /**
     * Maps correctness to a background color: light green when correct, transparent otherwise, so
     * an incorrect row looks unhighlighted.
     */
    private fun colorFor(isCorrect: Boolean): Int {
        if (isCorrect) return ContextCompat.getColor(context, R.color.light_green)
        return ContextCompat.getColor(context, android.R.color.transparent)
    }

    fun bind(
        answerChoice: AnswerChoice,
        answersEditable: Boolean,
        isChecked: Boolean,
        clickListener: View.OnClickListener
    ) {
        answerTextView.text = answerChoice.content
        radioButton.isChecked = isChecked

        if (answersEditable) {
            // The row container receives the listener, so taps outside the button itself also
            // reach the caller.
            answerContainer.setOnClickListener(clickListener)
        } else {
            radioButton.isClickable = false
            // In review mode the highlight reflects only isCorrectChoice. A selected but wrong
            // choice therefore keeps a transparent background.
            backgroundView.setBackgroundColor(colorFor(answerChoice.isCorrectChoice))
        }
    }
}
