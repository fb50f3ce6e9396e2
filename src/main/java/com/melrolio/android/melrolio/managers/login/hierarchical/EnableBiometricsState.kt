/*
 * Only state of the enable-biometrics machine; it stays Idle.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class EnableBiometricsState {
    object Idle : EnableBiometricsState()
}
