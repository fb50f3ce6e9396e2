/*
 * Shows one question's answer choices as checkbox rows where any number can be chosen. A lazily
 * built AnswerBody collects the chosen ids, and each tap toggles one id in it and flips the
 * matching choice's selected flag. The tap then posts the body on the event bus and redraws only
 * that row.
 */
package com.melrolio.android.melrolio.test.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.answer.status.AnswerCheckBoxViewHolder
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerChoice

class MultipleSelectionAdapter(
        private val questionId: String,
        private val answerChoices: List<AnswerChoice>,
        private val answerEventBus: EventBus<AnswerBody>,
        private val locked: Boolean
) : RecyclerView.Adapter<AnswerCheckBoxViewHolder>() {

    /**
     * Built on first access, from either a bind or a tap, out of the choices flagged selected, and
     * kept mutable so toggleChoice can edit it.
     */
    private val answerBody by lazy {
        val selectedIds = answerChoices
                .filter(AnswerChoice::selected)
                .map(AnswerChoice::id)
                .toMutableList()
        val answerBody = AnswerBody(questionId, selectedIds, null)
        answerBody
    }

    private fun onChoiceClicked(position: Int) = toggleChoice(position)

    // position is 1-based
    private fun toggleChoice(position: Int) {
        val choiceId = answerChoices[position - 1].id
        answerBody.selectedAnswerIds.run {
            // remove returns false when the id was absent, so the id is added instead: with ids
            // [4], tapping id 7 gives [4, 7] and tapping it again gives [4].
            if(!remove(choiceId)) {
                add(choiceId)
            }
        }
        answerChoices[position - 1].run {
            selected = !selected
        }
        answerEventBus.post(answerBody)
        // Only the tapped row's state changes, so only that row is rebound, and position - 1
        // converts back to the adapter's 0-based index.
        notifyItemChanged(position - 1)
    }

    override fun onBindViewHolder(holder: AnswerCheckBoxViewHolder, position: Int) {
        val answerChoice = answerChoices[position]
        val isChecked = answerBody.selectedAnswerIds.contains(answerChoice.id)
        holder.bind(answerChoice, locked, isChecked, View.OnClickListener { onChoiceClicked(position + 1) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCheckBoxViewHolder =
            AnswerCheckBoxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_answer_multiple_selection, parent, false))

    override fun getItemCount(): Int = answerChoices.size

}
