/*
 * Declares a presenter for the contact editing view that adds only a BehaviorEventBus carrying
 * User values, which callers read from it directly.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.useredit.UserCallbacks as EditUserContactView

interface EditUserContactPresenter : MvpPresenter<EditUserContactView> {

  val editUserBus: BehaviorEventBus<User>

}
