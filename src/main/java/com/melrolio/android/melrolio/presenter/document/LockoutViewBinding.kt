/*
 * Marker interface that gives the lockout screen an MvpView type without adding any members.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface LockoutViewBinding : MvpView
