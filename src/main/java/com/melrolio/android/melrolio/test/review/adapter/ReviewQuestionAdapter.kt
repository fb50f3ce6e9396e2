/*
 * Lists test questions for review, one row per question showing a numbered title and that
 * question's AnswerStatus. Tapping a row reports its position to the activity's listener.
 */
package com.melrolio.android.melrolio.test.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.answer.status.QuestionStatusViewHolder
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.ui.activities.test.TestReviewActivity

class ReviewQuestionAdapter(val questions: List<Question>,
                            val answerStatuses: MutableList<AnswerStatus>,
                            private val questionClickedCallback: TestReviewActivity.OnQuestionSelectedListener
) : RecyclerView.Adapter<QuestionStatusViewHolder>() {

    override fun onBindViewHolder(holder: QuestionStatusViewHolder, position: Int) {
        // The row count comes from questions but the status is read by index from answerStatuses,
        // so answerStatuses must be at least as long as questions or binding throws
        // IndexOutOfBoundsException.
        val answerStatus = answerStatuses[position]
        holder.bind(holder.itemView.context.getString(R.string.test_question_number_review, position + 1), answerStatus, View.OnClickListener {
            // The position passed is 0-based, while the title shows position + 1.
            questionClickedCallback.onQuestionSelected(position) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionStatusViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_review_question, parent, false)
        return QuestionStatusViewHolder(view)
    }

    override fun getItemCount(): Int = questions.size

}
