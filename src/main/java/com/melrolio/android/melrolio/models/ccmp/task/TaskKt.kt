/*
 * Maps a task's type to localized strings from Android resources: a verb for the task's action and
 * a path string for its icon.
 */
package com.melrolio.android.melrolio.models.ccmp.task

import android.content.Context

import com.melrolio.android.melrolio.R

/**
 * Several types share one verb: every approve type resolves to task_action_approve and every take
 * type to task_action_take. A null or unlisted type falls back to task_action_default.
 */
fun Task.getAction(context: Context): String {
  val actionId = when (this.type) {
    TaskType.ACQUIRE_CERTIFICATE -> R.string.task_action_acquire
    TaskType.APPROVE_DOCUMENT -> R.string.task_action_approve
    TaskType.APPROVE_SEAT -> R.string.task_action_approve
    TaskType.APPROVE_TRAININGREQUEST -> R.string.task_action_approve
    TaskType.APPROVE -> R.string.task_action_approve
    TaskType.ASSESS_STANDARDS_NODE -> R.string.task_action_assess
    TaskType.REVIEW -> R.string.task_action_review
    TaskType.SIGN_DOCUMENT -> R.string.task_action_sign_document
    TaskType.TAKE_COURSE -> R.string.task_action_take
    TaskType.TAKE_SURVEY -> R.string.task_action_take
    TaskType.TAKE_TEST -> R.string.task_action_take
    TaskType.VOTE_ON_DOCUMENT -> R.string.task_action_vote_on
    else -> R.string.task_action_default
  }
  // The lookup goes through the given context, so the text follows that context's locale and
  // configuration.
  return context.getString(actionId)
}

/**
 * Each listed type has its own string resource and returns the text stored in it; a null type
 * gives an empty string instead of a resource lookup.
 */
fun Task.getTypeSvgPath(context: Context): String = when (this.type) {
  TaskType.ACQUIRE_CERTIFICATE -> context.getString(R.string.task_icon_acquire_certificate)
  TaskType.APPROVE_DOCUMENT -> context.getString(R.string.task_icon_approve_document)
  TaskType.APPROVE_SEAT -> context.getString(R.string.task_icon_approve_seat)
  TaskType.APPROVE_TRAININGREQUEST -> context.getString(R.string.task_icon_approve_training_request)
  TaskType.APPROVE -> context.getString(R.string.task_icon_approve)
  TaskType.ASSESS_STANDARDS_NODE -> context.getString(R.string.task_icon_assess_standards_node)
  TaskType.REVIEW -> context.getString(R.string.task_icon_review)
  TaskType.SIGN_DOCUMENT -> context.getString(R.string.task_icon_sign_document)
  TaskType.TAKE_COURSE -> context.getString(R.string.task_icon_take_course)
  TaskType.TAKE_SURVEY -> context.getString(R.string.task_icon_take_survey)
  TaskType.TAKE_TEST -> context.getString(R.string.task_icon_take_test)
  TaskType.VOTE_ON_DOCUMENT -> context.getString(R.string.task_icon_vote_on_document)
  null -> ""
}
