/*
 * View contract letting the presenter choose which registration description is shown.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface RegisterBiometricsView : MvpView {
    fun setRegistrationType(registrationType: RegistrationType)
}
