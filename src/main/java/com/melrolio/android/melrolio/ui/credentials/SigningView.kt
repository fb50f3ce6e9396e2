/*
 * Declares what a signing screen must offer: callers push CredentialsAction values into dispatch,
 * and the view supplies the Document being signed and formats names from first and last parts.
 * Each action either swaps the SignMethod, reports one of three Navigation outcomes, or dismisses
 * the screen.
 */
package com.melrolio.android.melrolio.ui.credentials

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface SigningView : MvpView {
    fun dispatch(viewAction: CredentialsAction)
    val document: Document
    fun formatName(firstName: String, lastName: String): String

    /**
     * Actions handled by the view through dispatch
     */
    sealed class CredentialsAction {
        data class ChangeCredentialsAuth(val credentialsAuth: SignMethod) : CredentialsAction()
        /**
         * Holds a Navigation outcome of Finish, Cancel or Retry, not an exception or message.
         */
        data class ChangeCredentialsError(val credentialsError: Navigation) : CredentialsAction()
        object Dismiss : CredentialsAction()
    }

    /**
     * Credentials error outcomes carried by ChangeCredentialsError
     */
    sealed class Navigation {
        object Finish : Navigation()
        object Cancel : Navigation()
        object Retry : Navigation()
    }

    data class Credentials(val username: String, val password: String)
}
