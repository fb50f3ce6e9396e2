/*
 * User-edit states: password entry carrying its criteria, then saving, saved, or a save error.
 */
package com.melrolio.android.melrolio.useredit

import com.melrolio.android.melrolio.presenter.user.PasswordCriterion

sealed class UserEditState {
    data class EnteringPassword(val passwordCriteria: List<PasswordCriterion>) : UserEditState()
    object Saving : UserEditState()
    object Saved : UserEditState()
    object ErrorSaving : UserEditState()
}
