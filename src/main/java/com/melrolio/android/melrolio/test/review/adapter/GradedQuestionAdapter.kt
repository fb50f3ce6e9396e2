/*
 * Shows graded questions in a RecyclerView, one inflated review row per question, and reports taps
 * to the activity's listener through a click handler built each time a row is bound.
 */
package com.melrolio.android.melrolio.test.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.answer.status.QuestionViewHolder
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.ui.activities.test.GradedTestActivity

class GradedQuestionAdapter(val questions: List<Question>,
                            private val questionClickedCallback: GradedTestActivity.OnQuestionClickListener) : RecyclerView.Adapter<QuestionViewHolder>() {

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]
        // The listener gets the question, its 0-based position and the list size, so tapping the
        // third of ten rows reports position 2 and size 10.
        holder.bindQuestion(question, View.OnClickListener { questionClickedCallback.onQuestionClick(question, position, questions.size) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_review_graded_question, parent, false)
        return QuestionViewHolder(view)
    }

    override fun getItemCount(): Int = questions.size

}
