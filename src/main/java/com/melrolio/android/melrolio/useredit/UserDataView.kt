/*
 * A view contract that receives a User object through setUserData.
 */
package com.melrolio.android.melrolio.useredit

import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface UserDataView : MvpView {
    fun setUserData(user: User)
}
