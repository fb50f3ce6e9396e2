/*
 * Opt-in and opt-out choices, each usable as a BiometricsAction.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

sealed class BiometricsOptAction {
    object OptIn : BiometricsOptAction(), BiometricsAction
    object OptOut : BiometricsOptAction(), BiometricsAction
}
