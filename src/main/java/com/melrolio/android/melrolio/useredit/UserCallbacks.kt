/*
 * Another user-editing view contract with no members beyond MvpView.
 */
package com.melrolio.android.melrolio.useredit

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface UserCallbacks : MvpView {
}
