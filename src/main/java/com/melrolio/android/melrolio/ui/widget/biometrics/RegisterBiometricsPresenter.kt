/*
 * Presenter contract: the view reports each user action through onAction.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface RegisterBiometricsPresenter : MvpPresenter<RegisterBiometricsView> {
    fun onAction(action: BiometricsAction)
}
