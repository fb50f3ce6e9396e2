/*
 * Declares the content-hub presenter as a bare MvpPresenter over ProviderPresenter, adding no
 * methods.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.presentation.file.provider.ProviderPresenter
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface ContentHubPresenter : MvpPresenter<ProviderPresenter>
