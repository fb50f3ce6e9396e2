/*
 * Shows one question's answer status as either a spinner or a checkbox, and routes row taps to the
 * caller. PENDING shows the tinted progress bar. FAILED hides both indicators, leaving only the
 * name. Any other status shows the checkbox, ticked only for ANSWERED. Every branch sets the
 * visibility of the spinner and the checkbox explicitly, so a recycled row never keeps an
 * indicator from its previous status.
 */
package com.melrolio.android.melrolio.answer.status

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus

/**
 * Displays question name and checkmark/pending status
 */
class QuestionStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val questionNameView: TextView = itemView.findViewById(R.id.question_name)
    private val isAnsweredCheckBox: CheckBox = itemView.findViewById(R.id.is_answered_checkbox)
    private val answerPendingBar: ProgressBar = itemView.findViewById(R.id.answer_pending)

    fun bind(questionName: String, answerStatus: AnswerStatus, callback: View.OnClickListener) {
        questionNameView.text = questionName

        when (answerStatus) {
            AnswerStatus.PENDING -> {
                isAnsweredCheckBox.visibility = View.INVISIBLE
                answerPendingBar.visibility = View.VISIBLE
                // The spinner's indeterminate drawable is tinted with the primary color using
                // MULTIPLY. This is reapplied on every PENDING bind.
                answerPendingBar.indeterminateDrawable
                    .setColorFilter(
                        PorterDuffColorFilter(
                            ContextCompat.getColor(itemView.context, R.color.colorPrimary),
                            PorterDuff.Mode.MULTIPLY
                        )
                    )
            }

            AnswerStatus.FAILED -> {
                // A failed status is only logged at debug level and shown as a bare name with no
                // indicator.
                com.toxicbakery.logging.Arbor.d("ANSWER STATUS SET TO FAILED")
                isAnsweredCheckBox.visibility = View.INVISIBLE
                answerPendingBar.visibility = View.INVISIBLE
            }

            else -> {
                answerPendingBar.visibility = View.INVISIBLE
                isAnsweredCheckBox.visibility = View.VISIBLE
                // Any status other than PENDING or FAILED reaches this branch. The box is ticked
                // for ANSWERED and shown empty for every other value.
                isAnsweredCheckBox.isChecked = answerStatus == AnswerStatus.ANSWERED
            }
        }

        // The row listener is set on each bind, replacing whatever listener a recycled view had.
        itemView.setOnClickListener(callback)
    }
}
