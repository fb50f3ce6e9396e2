/*
 * Marker interface that adds no members of its own beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.security

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface BiometricsRouter : MvpView
