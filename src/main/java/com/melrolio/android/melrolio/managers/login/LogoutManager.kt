/*
 * Contract for ending the user's session, where the logout type decides how much stored state is
 * forgotten.
 */
package com.melrolio.android.melrolio.managers.login

interface LogoutManager {
    fun logout(logoutType: LogoutType)
}
