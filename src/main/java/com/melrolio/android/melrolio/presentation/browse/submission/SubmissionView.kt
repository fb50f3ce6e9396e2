/*
 * Gives the submission screen one dispatch method for two singleton events, confirm or cancel.
 */
package com.melrolio.android.melrolio.presentation.browse.submission

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SubmissionView: MvpView {
  fun dispatch(viewEvent: ViewEvent)

  sealed class ViewEvent {
    object ConfirmSubmission : ViewEvent()
    object CancelSubmission : ViewEvent()
  }
}
