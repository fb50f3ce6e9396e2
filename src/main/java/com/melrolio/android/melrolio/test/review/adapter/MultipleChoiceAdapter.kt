/*
 * Shows one question's answer choices as radio rows and keeps a single AnswerBody holding the
 * chosen id. A tap goes through onChoiceClicked to selectChoice, which rewrites that body and
 * every choice's selected flag, posts the body on the event bus and redraws the list.
 * onBindViewHolder then reads the body to decide which row is checked.
 */
package com.melrolio.android.melrolio.test.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.answer.status.AnswerRadioViewHolder
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerChoice

class MultipleChoiceAdapter(private val questionId: String,
                            private val answerChoices: List<AnswerChoice>,
                            private val answerEventBus: EventBus<AnswerBody>,
                            private val locked: Boolean) :
        RecyclerView.Adapter<AnswerRadioViewHolder>() {

    /**
     * Built once from the choices already flagged selected, so if several are flagged, all their
     * ids stay here until the first tap.
     */
    private val selection = buildAnswerBody()

    private fun onChoiceClicked(position: Int) = selectChoice(position)

    private fun buildAnswerBody(): AnswerBody {
        val selectedIds = ArrayList<Int>()
        answerChoices
                .filter(AnswerChoice::selected)
                .mapTo(selectedIds, AnswerChoice::id)
        val answerBody = AnswerBody(questionId, selectedIds, null)
        return answerBody
    }

    // position is 1-based
    private fun selectChoice(position: Int) {
        selection.selectedAnswerIds.run {
            clear()
            add(answerChoices[position - 1].id)
            answerChoices.forEach { it.selected = false }
            answerChoices[position - 1].selected = true
        }
        // The same AnswerBody instance is posted on every tap, so subscribers see it changed in
        // place rather than replaced.
        answerEventBus.post(selection)
        // The whole list is redrawn because the row that was checked before must be unchecked as
        // well.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AnswerRadioViewHolder, position: Int) {
        val answerChoice = answerChoices[position]
        val isChecked = selection.selectedAnswerIds.contains(answerChoice.id)
        // Converts to the 1-based position selectChoice expects: the third row (position 2) calls
        // onChoiceClicked(3), which reads answerChoices[2].
        holder.bind(answerChoice, locked, isChecked, View.OnClickListener { onChoiceClicked(position + 1) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerRadioViewHolder =
            AnswerRadioViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_answer_multiple_choice, parent, false))

    override fun getItemCount(): Int = answerChoices.size

}
