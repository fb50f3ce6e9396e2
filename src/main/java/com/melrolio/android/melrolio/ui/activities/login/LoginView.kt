/*
 * Exposes the login screen's input as three observable streams that the presenter subscribes to.
 */
package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.Observable

/**
 * The login screen as its presenter sees it: the user's actions, the edits of the site key that
 * send the flow back to the site step, and the "forgot password" taps.
 */
interface LoginView : MvpView {
    fun observeUserActions(): Observable<LoginEvent>
    /**
     * These Unit streams carry only the fact that the user acted.
     */
    fun observeSecondaryActions(): Observable<Unit>
    fun observeForgotPasswordRequests(): Observable<Unit>
}
