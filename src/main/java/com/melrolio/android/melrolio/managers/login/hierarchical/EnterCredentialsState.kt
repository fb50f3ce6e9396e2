/*
 * The credential step is in exactly one of two states: Idle or Validating.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

/*=================================================================
States
=================================================================*/

sealed class EnterCredentialsState {
    /**
     * Both states are stateless singletons.
     */
    object Idle : EnterCredentialsState()
    object Validating : EnterCredentialsState()
}
