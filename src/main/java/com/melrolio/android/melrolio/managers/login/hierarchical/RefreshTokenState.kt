/*
 * A closed, two-state sealed hierarchy for refresh-token handling: Idle or Validating.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class RefreshTokenState {
    object Idle : RefreshTokenState()

    object Validating : RefreshTokenState()
}
