package com.melrolio.android.melrolio.useredit

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * Receives UserEditState values, so one handler covers password entry, saving, saved and a
 * save error.
 */
interface UserEventHandler : MvpView {
    fun handleEvent(viewEvent: UserEditState)
}
