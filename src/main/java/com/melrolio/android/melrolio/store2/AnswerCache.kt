/*
 * Holds answer statuses and answer bodies in two mutable in-memory maps keyed by string, with no
 * synchronisation or eviction.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus

class AnswerCache {
    val answerStatuses = mutableMapOf<String, MutableMap<String, AnswerStatus>>()
    val answerBodies = mutableMapOf<String, MutableList<AnswerBody>>()
}
