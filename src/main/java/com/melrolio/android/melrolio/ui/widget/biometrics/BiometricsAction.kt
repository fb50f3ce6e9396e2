/*
 * Marker type, with no members, for actions passed to RegisterBiometricsPresenter.onAction.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

interface BiometricsAction
