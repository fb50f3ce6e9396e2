/*
 * Exempts any activity that implements LoginListener, so it stays open without a valid session.
 */
package com.melrolio.android.melrolio

import android.app.Activity
import com.melrolio.android.melrolio.ui.activities.login.LoginListener

internal class LoginActivityExemptionCheck : AuthExemptionCheck {
    override fun isExempt(activity: Activity): Boolean {
        return activity is LoginListener
    }
}
