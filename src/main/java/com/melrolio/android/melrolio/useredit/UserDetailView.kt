/*
 * Combines MvpView with UserEventListener and declares no members of its own.
 */
package com.melrolio.android.melrolio.useredit

import com.melrolio.android.melrolio.events.UserEventListener
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface UserDetailView : MvpView, UserEventListener {
}
