/*
 * Two states: waiting for input, or validating a site key.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

sealed class EnterSiteKeyState {
    object Idle : EnterSiteKeyState()
    object Validating: EnterSiteKeyState()
}
