/*
 * Binds a question row in a results list. It labels the row by the question's order, shows a white
 * check or cross icon tinted green or red by correctness, and forwards taps on the background view
 * to the caller. Both icon branches set the drawable and the filter, so a recycled row never keeps
 * the old icon.
 */
package com.melrolio.android.melrolio.answer.status

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.test.question.Question

class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val questionNameView: TextView = itemView.findViewById(R.id.question_name)
    private val correctIconView: ImageView = itemView.findViewById(R.id.is_correct_icon)
    private val backgroundView: View = itemView.findViewById(R.id.background)

    fun bindQuestion(question: Question, clickListener: View.OnClickListener) {
        // The label is built from the order number, so order 3 gives "Question 3".
        questionNameView.text = "Question ${question.order}"

        backgroundView.setOnClickListener(clickListener)

        if (question.correct) {
            correctIconView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_done_white_24dp))
            // SRC_ATOP paints the color only over the icon's opaque pixels, turning the white
            // glyph green while the transparent area stays clear.
            correctIconView.setColorFilter(itemView.context.getColor(R.color.green), PorterDuff.Mode.SRC_ATOP)
        } else {
            correctIconView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_clear_white_24dp))
            correctIconView.setColorFilter(itemView.context.getColor(R.color.red), PorterDuff.Mode.SRC_ATOP)
        }
    }
}
