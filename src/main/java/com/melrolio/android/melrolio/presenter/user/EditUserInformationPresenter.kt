/*
 * Declares what a user-information editor presenter supplies: the stored user id, a bus of edited
 * User values and a bus of ValidationState values.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.useredit.UserActions as EditUserInformationView

interface EditUserInformationPresenter: MvpPresenter<EditUserInformationView> {
    fun getUserId(): String
    fun getEditUserBus(): BehaviorEventBus<User>
    fun getEditIsValidBus(): EventBus<ValidationState>
}
