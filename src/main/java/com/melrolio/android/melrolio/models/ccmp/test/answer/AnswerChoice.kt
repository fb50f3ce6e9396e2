/*
 * Describes one answer option: its id, its text, whether it is correct and whether it is selected,
 * each with a default.
 */
package com.melrolio.android.melrolio.models.ccmp.test.answer

import com.google.gson.annotations.SerializedName

data class AnswerChoice(
    @SerializedName("selected")
    var selected: Boolean = false,

    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("isCorrectChoice")
    var isCorrectChoice: Boolean = false,

    @SerializedName("content")
    var content: String = ""
)
