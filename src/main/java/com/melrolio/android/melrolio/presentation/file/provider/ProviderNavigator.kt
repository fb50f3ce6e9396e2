/*
 * Marker view type that declares nothing beyond MvpView's own members.
 */
package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ProviderNavigator : MvpView
