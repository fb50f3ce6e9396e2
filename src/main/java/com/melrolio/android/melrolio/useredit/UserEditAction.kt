/*
 * User-editing actions: cancel, save, close, and two edit variants.
 */
package com.melrolio.android.melrolio.useredit

sealed class UserEditAction {
    object Cancel : UserEditAction()
    object Save : UserEditAction()
    data class EditUser(
            val resetUser: Boolean
    ) : UserEditAction()

    /**
     * Same resetUser payload as EditUser, so only the type marks the admin variant.
     */
    data class EditUserAdmin(
            val resetUser: Boolean
    ) : UserEditAction()

    object Close : UserEditAction()
}
