/*
 * Contract for deciding whether an activity may stay open without a valid session.
 */
package com.melrolio.android.melrolio

import android.app.Activity

interface AuthExemptionCheck {
    fun isExempt(activity: Activity): Boolean
}
